package com.qualeza.android.bocheke.beans;

import java.io.Serializable;

/**
 * 基础bean，所有的bean的父类
 *
 */
public class BaseBean implements Serializable {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 100000008708L;

}
