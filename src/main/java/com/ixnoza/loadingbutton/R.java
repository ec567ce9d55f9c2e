package com.ixnoza.loadingbutton;

public final class R {
  private R() {}

  public static final class attr {
    public static final int disableClickOnLoading = 0x7f04017c;

    public static final int drawableBottomHeight = 0x7f040192;

    public static final int drawableBottomWidth = 0x7f040193;

    public static final int drawableEndHeight = 0x7f040195;

    public static final int drawableEndWidth = 0x7f040196;

    public static final int drawableStartHeight = 0x7f04019b;

    public static final int drawableStartWidth = 0x7f04019c;

    public static final int drawableTopHeight = 0x7f0401a0;

    public static final int drawableTopWidth = 0x7f0401a1;

    public static final int enableCenterDrawables = 0x7f0401b1;

    public static final int enableRestore = 0x7f0401b3;

    public static final int enableShrink = 0x7f0401b4;

    public static final int enableTextInCenter = 0x7f0401b5;

    public static final int endDrawableAppearTime = 0x7f0401b6;

    public static final int endDrawableDuration = 0x7f0401b7;

    public static final int endFailDrawable = 0x7f0401b8;

    public static final int endSuccessDrawable = 0x7f0401c1;

    public static final int loadingDrawableColor = 0x7f0402ff;

    public static final int loadingDrawablePosition = 0x7f040300;

    public static final int loadingEndDrawableSize = 0x7f040301;

    public static final int radius = 0x7f04040e;

    public static final int shrinkDuration = 0x7f040469;

    public static final int shrinkShape = 0x7f04046b;

    private attr() {}
  }

  public static final class id {
    public static final int Bottom = 0x7f090003;

    public static final int Default = 0x7f090005;

    public static final int End = 0x7f090006;

    public static final int Oval = 0x7f09000b;

    public static final int Start = 0x7f090011;

    public static final int Top = 0x7f090014;

    private id() {}
  }

  public static final class styleable {
    public static final int[] DrawableTextView = { 0x7f040192, 0x7f040193, 0x7f040195, 0x7f040196, 0x7f04019b, 0x7f04019c, 0x7f0401a0, 0x7f0401a1, 0x7f0401b1, 0x7f0401b5, 0x7f04040e };

    public static final int DrawableTextView_drawableBottomHeight = 0;

    public static final int DrawableTextView_drawableBottomWidth = 1;

    public static final int DrawableTextView_drawableEndHeight = 2;

    public static final int DrawableTextView_drawableEndWidth = 3;

    public static final int DrawableTextView_drawableStartHeight = 4;

    public static final int DrawableTextView_drawableStartWidth = 5;

    public static final int DrawableTextView_drawableTopHeight = 6;

    public static final int DrawableTextView_drawableTopWidth = 7;

    public static final int DrawableTextView_enableCenterDrawables = 8;

    public static final int DrawableTextView_enableTextInCenter = 9;

    public static final int DrawableTextView_radius = 10;

    public static final int[] LoadingButton = { 0x7f04017c, 0x7f0401b3, 0x7f0401b4, 0x7f0401b6, 0x7f0401b7, 0x7f0401b8, 0x7f0401c1, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040469, 0x7f04046b };

    public static final int LoadingButton_disableClickOnLoading = 0;

    public static final int LoadingButton_enableRestore = 1;

    public static final int LoadingButton_enableShrink = 2;

    public static final int LoadingButton_endDrawableAppearTime = 3;

    public static final int LoadingButton_endDrawableDuration = 4;

    public static final int LoadingButton_endFailDrawable = 5;

    public static final int LoadingButton_endSuccessDrawable = 6;

    public static final int LoadingButton_loadingDrawableColor = 7;

    public static final int LoadingButton_loadingDrawablePosition = 8;

    public static final int LoadingButton_loadingEndDrawableSize = 9;

    public static final int LoadingButton_shrinkDuration = 10;

    public static final int LoadingButton_shrinkShape = 11;

    private styleable() {}
  }
}
