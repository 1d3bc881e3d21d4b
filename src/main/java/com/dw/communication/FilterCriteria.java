/*
 * Mutable filter settings: a text query, a range defaulting to "all", hours defaulting to "24",
 * and selected ids.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class FilterCriteria
{
	public String query = "";
	public String range = "all";
	public String hours = "24";
	public final ArrayList selectedIds = new ArrayList<>();
}
