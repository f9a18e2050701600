/*
 * Common empty base that makes every subclass bean Java-Serializable.
 */
package com.taldetor.bigsubsidy.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {}
