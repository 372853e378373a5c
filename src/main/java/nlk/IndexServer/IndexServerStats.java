package nlk.IndexServer;

/** The kinds of the index server's work: transfers, heartbeats and queries. */
public class IndexServerStats {
	/** A kind of work; its counts and totals are not kept, as nothing reads them. */
	public static class Stat {
		public void update(long ms, double size) {
		}

		public void update(long ms) {
			// A time without a size counts as size 0.
			update(ms, 0);
		}
	}

	/** Full indexes received (size in MB) and change files received (size in KB). */
	public Stat fullTransfer = new Stat(), changeTransfer = new Stat();
	public Stat heartbeat = new Stat();
	/** Query times: until the search is done, of sending the hits, and in all. */
	public Stat queryPrep = new Stat(), queryTransmission = new Stat(), query = new Stat();
}
