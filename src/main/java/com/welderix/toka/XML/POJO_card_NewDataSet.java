/*
 * Binds a NewDataSet response holding several Table rows, each parsed into a POJO_card_Table and
 * returned in document order by getMatches.
 */
package com.welderix.toka.XML;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "NewDataSet", strict = false)
public class POJO_card_NewDataSet {

	/**
	 * inline means the Table entries sit directly under the root, with no wrapper element around
	 * them.
	 */
	@ElementList(entry = "Table", inline = true)
	private List<POJO_card_Table> table;

	public List<POJO_card_Table> getMatches() {
		return table;
	}

}
