/*
 * Static information screen: a fragment whose view is inflated from fragment_informacion, with no
 * data, listeners or state.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talmetix.sleepy.R;

public class Informacion extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Informacion() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_informacion,container,false);
    }

}
