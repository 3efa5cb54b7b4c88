/*
 * Generic envelope carrying a message, a string code and a data payload of type T.
 */
package com.garteto.cow.bean;

public class BaseBean<T> {
  public String msg;
  public String code; // msg code
  public T data;
}
