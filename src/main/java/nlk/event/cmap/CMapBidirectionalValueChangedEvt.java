package nlk.event.cmap;

/**
 * A connection was made to read both ways, or one way again.
 */
public class CMapBidirectionalValueChangedEvt extends CMapEntityEvt {
}
