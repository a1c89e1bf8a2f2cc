/*
 * Search listener of three no-argument methods, all returning void.
 */
package com.dalralio.pdfreader;

public interface SearchCallback {
	
	public void onNewDataRefresh();
	
	public void onSearchEnd();
	
	public void onProcess();

}
