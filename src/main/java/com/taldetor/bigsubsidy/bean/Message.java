/*
 * Empty Serializable bean that adds no fields to BaseBean.
 */
package com.taldetor.bigsubsidy.bean;

public class Message extends BaseBean{
}
