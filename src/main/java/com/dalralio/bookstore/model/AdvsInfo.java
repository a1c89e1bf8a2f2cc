/*
 * Reply listing the advertisements and the size value sent with them.
 */
package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * The home page advertisements.
 */
public class AdvsInfo extends ResponseData {
	public ArrayList<AdvModel> advertisementModels = new ArrayList<AdvModel>();
	public String size;
}
