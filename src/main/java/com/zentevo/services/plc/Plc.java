package com.zentevo.services.plc;

import com.zentevo.data.IMultiData;
import com.zentevo.template.AbstractService;

/**
 * The service of a PLC's controls. Its configuration has type=plc and one entry per control,
 * giving the control's TYPE.
 */
public class Plc extends AbstractService {

	/**
	 * Returns the configuration of the named control, or null when it has none.
	 */
	public IMultiData getConfData(String control) {
		return (IMultiData) config.getData(control);
	}
}
