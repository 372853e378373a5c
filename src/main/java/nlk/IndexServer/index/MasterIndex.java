package nlk.IndexServer.index;

/** The merged index of all map servers; the index server keeps none. */
public class MasterIndex {
}
