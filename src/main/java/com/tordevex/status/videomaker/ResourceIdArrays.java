/*
 * Bundles fixed int arrays as shared public constants. final fixes only each array reference, so
 * individual elements can still be written, and a write would be seen by every reader.
 */
package com.tordevex.status.videomaker;

public final class ResourceIdArrays {
  public static final int[] toolbarAttrs = { 2130969305 };

  public static final int[] cardAttrs = {
    2130968909, 2130969229, 2130969234, 2130969235, 2130969404,
    2130969582, 2130969583, 2130969584, 2130969585, 2130969859
  };

  public static final int[] buttonAttrs = {
    2130968683, 2130968684, 2130968708, 2130969670, 2130969672
  };

  public static final int[] textAttrs = {
    2130969635, 2130969636, 2130969637, 2130969638, 2130969639,
    2130969640, 2130969641, 2130969642, 2130969643, 2130969644,
    2130969645, 2130969646, 2130969647, 2130969648, 2130969649,
    2130969650, 2130969651, 2130969652, 2130969653
  };
}
