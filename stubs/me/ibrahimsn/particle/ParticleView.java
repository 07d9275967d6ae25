/*
 * Stand-in for the particle animation view of me.ibrahimsn:particle, which no registry here serves:
 * a plain View that layouts can inflate, with the pause() and resume() calls that Relax makes. It
 * draws no particles.
 */
package me.ibrahimsn.particle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ParticleView extends View {

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
    }

    public void resume() {
    }
}
