package com.dalralio.bookmanager.view;

/**
 * Bridge of the English status page (window.tablecaseweb_en); same calls as TableCaseJsInterface.
 */
final class TableCaseEnJsInterface extends TableCaseJsInterface {

	TableCaseEnJsInterface(final BookShopView shopView) {
		super(shopView);
	}
}
