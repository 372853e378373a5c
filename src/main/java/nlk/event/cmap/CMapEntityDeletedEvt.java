package nlk.event.cmap;

/**
 * An entity was deleted from the map.
 */
public class CMapEntityDeletedEvt extends CMapEntityEvt {
}
