/*
 * Fragment whose layout holds exit, save and custom-style buttons, each forwarding its click to
 * the hosting EditionActivity's cancel, apply and custom-styles handlers. The host is cast from
 * getActivity, so the fragment must sit inside an EditionActivity; when no activity is attached,
 * no listeners are set and only a console line is printed.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentTituloApplyCancel extends Fragment
{

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public FragmentTituloApplyCancel()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_titulo_apply_cancel, container, false);
        // Any other host activity type makes this cast throw ClassCastException; a null host only
        // skips the wiring below.
        final EditionActivity ac = (EditionActivity)getActivity();
        if(ac != null) {
            v.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.evtCancel(view);
                }
            });
            v.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.evtApply(view);
                }
            });
            v.findViewById(R.id.btnCustomStyle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.showCustomStyles(view);
                }
            });
        }else
            System.out.println("FragmentTituloApplyCancel.onCreateView evitando crash");
        return v;
    }

}
