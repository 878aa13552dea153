/*
 * Apache SSLSocketFactory built from a given trust store; HttpUtils passes its one-certificate
 * store here, and the checked exceptions thrown here reach the static block that catches them.
 */
package com.qualeza.android.bocheke.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 连接只信任 truststore 中的证书（assets 中的 q_park.com.cn.cer）
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
