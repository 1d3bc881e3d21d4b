/*
 * Draws one particle's appearance and motion values from the given Random. The index fixes its
 * start delay and which slot of BubbleAnimationView.colors it uses.
 */
package com.dw.communication;

import java.util.Random;

public final class ParticleConfig
{
  public final float alpha;
  public final float speed;
  public final float scale;
  public final float size;
  public final float drift;
  public final float phase;
  public final float sway;
  public final float delay;
  public final int imageIndex;

  /**
   * Each value is nextFloat() in [0,1), scaled and then offset. Alpha lands in 0.03 to under 0.97,
   * speed 5 to under 12, scale 0.82 to under 1.24, size 12 to under 46, drift 6 to under 16, and
   * phase 0 to under 6.28.
   */
  public ParticleConfig(Random random, int index){alpha=random.nextFloat()*.94f+.03f;
 speed=random.nextFloat()*7f+5f;
 scale=random.nextFloat()*.42f+.82f;
 size=random.nextFloat()*34f+12f;
 drift=random.nextFloat()*10f+6f;
 phase=random.nextFloat()*6.28f;
 // Sway is always 320 in size; only its sign is random.
 sway=(random.nextBoolean()?1f:-1f)*(240f+80f);
 // The delay repeats every 12 indexes; index 13 gives (13%12)×0.012 = 0.012. imageIndex wraps over
 // the colors length in the same way.
 delay=(index%12)*.012f;
 imageIndex=index%BubbleAnimationView.colors.length;}
}
