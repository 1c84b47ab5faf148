/*
 * The launcher app list; null means CommonFunctions has not built it yet.
 */
package com.cymevel.appslock.utils;

import com.cymevel.entities.ApplicationEntity;

import java.util.List;

public class GlobalVariables {
	public static List<ApplicationEntity> listAllApplication = null;
}
