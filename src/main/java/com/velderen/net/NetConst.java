/*
 * Numeric protocol, service type and connection error codes, plus HTTP paths used for printer
 * config, firmware and font transfers.
 */
package com.velderen.net;

public interface NetConst {
	final static int PROTOCOL_TCP = 1;
	final static int PROTOCOL_UDP = 2;

	final static int SERVICE_TYPE_CONTROL = 3;
	final static int SERVICE_TYPE_PDL_DATA_STREAM = 4;
	
	// Connection error return
	final static int JNETERR = 100;
	final static int JNET_SUCCESS = 0;
	/**
	 * Error codes are offsets from JNETERR so they stay apart from JNET_SUCCESS (0); for example
	 * JNET_E_CLOSED is 100 + 1 = 101 and ERROR_COMMUNICATION_LOST is 100 + 5 = 105.
	 */
	final static int JNET_E_CLOSED = JNETERR + 1;
	final static int JNET_E_TIMEOUT = JNETERR + 2;
	final static int JNET_E_ILLEGAL = JNETERR + 3;
	final static int JNET_E_NOTCLAIMED = JNETERR + 4;
	final static int ERROR_COMMUNICATION_LOST = JNETERR + 5;
	

    // URLs for POST and GET on specific Printer Urls
    final static String URL_DOWNLOAD_CONFIG = "/get_config";
    final static String URL_UPLOAD_FIRMWARE = "/upload";
    final static String URL_UPLOAD_FONT = "/upload_font";
    final static String URL_UPLOAD_CONFIG = "/upload_config";
}
