package com.dorlelix.android.library;

/** Wrapper class for the resources. */
public final class R {
  /** Declares the attribute resources. */
  public static final class attr {
    public static final int scrollBarPanel = 0x7f010060;
    public static final int scrollBarPanelInAnimation = 0x7f010061;
    public static final int scrollBarPanelOutAnimation = 0x7f010062;
  }
  /** Declares the animation resources. */
  public static final class anim {
    public static final int in_animation = 0x7f040006;
    public static final int out_animation = 0x7f040007;
  }
  /** Declares the styleable attributes. */
  public static final class styleable {
    public static final int[] ExtendedListView = {
      0x7f010060, 0x7f010061, 0x7f010062
    };
    public static final int ExtendedListView_scrollBarPanel = 0;
    public static final int ExtendedListView_scrollBarPanelInAnimation = 1;
    public static final int ExtendedListView_scrollBarPanelOutAnimation = 2;
  }
}
