package nlk.IndexServer;

/** Counts and totals of the index server's work: transfers, heartbeats and queries. */
public class IndexServerStats {
	/** The number of times a piece of work was done, its total time (ms) and total size. */
	public static class Stat {
		private int _count;
		private long _totalMs;
		private double _totalSize;

		public synchronized void update(long ms, double size) {
			_count++;
			_totalMs += ms;
			_totalSize += size;
		}

		public void update(long ms) {
			update(ms, 0);
		}
	}

	/** Full indexes received (size in MB) and change files received (size in KB). */
	public Stat fullTransfer = new Stat(), changeTransfer = new Stat();
	public Stat heartbeat = new Stat();
	/** Query times: until the search is done, of sending the hits, and in all. */
	public Stat queryPrep = new Stat(), queryTransmission = new Stat(), query = new Stat();
}
