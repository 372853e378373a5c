package nlk.event.cmap;

/**
 * The text of a node was changed.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityEvt {
}
