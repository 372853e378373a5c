package nlk.event.cmap;

/**
 * The map (_ge) was laid out anew.
 */
public class CMapModifiedLayoutEvt extends CMapEntityEvt {
}
