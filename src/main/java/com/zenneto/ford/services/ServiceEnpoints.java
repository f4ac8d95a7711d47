package com.zenneto.ford.services;

/**
 * Holds two public static service address strings that any code can reassign at runtime.
 */
public class ServiceEnpoints {

	public static String ProjectPoolService = "http://content-host.example/WebServices/ProjectPool/v2/Service.svc";
	public static String PdfToImageService = "http://content-host.example/webservices/ImageToPDF/Service.asmx";

}
