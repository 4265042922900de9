/*
 * A mutable holder for one public text string, with no behaviour of its own.
 */
package com.adapter;

public class TextItem {
	public String text;
}
