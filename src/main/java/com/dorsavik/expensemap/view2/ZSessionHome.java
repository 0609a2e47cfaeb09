package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new ZSession instance.
 */
public interface ZSessionHome {

  public ZSession create();

}
