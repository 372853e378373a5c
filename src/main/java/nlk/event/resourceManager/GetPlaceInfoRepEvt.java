package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.PlaceInfo;

/**
 * Answers GetPlaceInfoEvt: the place's info, or the exception.
 */
public class GetPlaceInfoRepEvt extends ModuleEvt {
	/**
	 * Null on success, and then _placeInfo holds the place's info.
	 */
	public Exception _xcp;
	public PlaceInfo _placeInfo;

	public GetPlaceInfoRepEvt() {
	}

	public GetPlaceInfoRepEvt(Module module) {
		super(module);
	}
}
