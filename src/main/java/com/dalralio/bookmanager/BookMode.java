/*
 * Two book modes; AppSettings2 holds OldBM as its default mode.
 */
package com.dalralio.bookmanager;

enum BookMode 
{
	OldBM, 
	Public
}
