/*
 * Fragment for the main title bar: exit and save buttons forward clicks to the hosting
 * EditionActivity's cancel and save-and-share handlers. A remove-ads button either starts
 * ac.buyAdRemoval or is hidden, depending on f.c for the activity. As in the other title
 * fragments, the host is cast from getActivity, and a null host leaves every button without a
 * listener.
 */
package br.com.jalsavex.photo.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalsavex.photo.text.b.f;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentTituloPrincipal extends Fragment {

    public FragmentTituloPrincipal() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_titulo_principal, container, false);
        final EditionActivity ac = (EditionActivity)getActivity();
        if(ac != null) {
            final View btnRemoveAds = v.findViewById(R.id.btnRemoveAds);
            // When f.c returns true the button is removed from layout with GONE; otherwise it
            // stays visible and its click starts the purchase flow on the activity.
            if (!f.c(ac))
                v.findViewById(R.id.btnRemoveAds).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ac.buyAdRemoval();
                    }
                });
            else
                btnRemoveAds.setVisibility(View.GONE);


            v.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("FragmentTituloPrincipal.onClick btnExit");
                    ac.evtCancel(view);
                }
            });
            v.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("FragmentTituloPrincipal.onClick btnSave");
                    ac.evtSaveAndShare(view);
                }
            });
        }else
            System.out.println("FragmentTituloPrincipal.onCreateView evitando crash");
        return v;
    }

}
