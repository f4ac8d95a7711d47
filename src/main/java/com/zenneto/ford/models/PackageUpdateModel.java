package com.zenneto.ford.models;

/**
 * Carries an update check result: whether an update exists, the latest version code as a string,
 * and the package location.
 */
public class PackageUpdateModel {
	public boolean isUpdateAvailable = false;
	public String lastVersionCode = null;
	public String packageUrl = null;
	public PackageUpdateModel(){
	}
	public PackageUpdateModel(boolean isUpdateAvailable, String lastVersionCode, String packageUrl){
		this.isUpdateAvailable = isUpdateAvailable;
		this.lastVersionCode = lastVersionCode;
		this.packageUrl = packageUrl;
	}
}
