package com.dalralio.bookmanager.view;

/**
 * Bridge of the English status page (window.tablecaseweb_en); same calls as TablecasewebBridge.
 */
final class TablecasewebEnBridge extends TablecasewebBridge {

	TablecasewebEnBridge(final WebShopView shop) {
		super(shop);
	}
}
