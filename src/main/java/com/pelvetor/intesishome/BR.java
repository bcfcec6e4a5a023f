package com.pelvetor.intesishome;

/**
 * Ids of the data-binding variables, as the data-binding compiler numbers them: 0 stands for every
 * property of an observable, and viewModel is the only variable the layouts declare.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
