package nlk.event.cmap;

/**
 * A node that others are nested in was expanded or collapsed.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapEntityEvt {
}
