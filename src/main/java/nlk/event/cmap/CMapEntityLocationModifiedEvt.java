package nlk.event.cmap;

/**
 * An entity was moved.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityEvt {
}
