package carsten.risingworld.abm.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormats
{
	/**
	 * At most one fraction digit: 50 shows as "50", 50.25 as "50.2".
	 */
	public static final NumberFormat float2_1 = new DecimalFormat("0.#");
}
