/*
 * Shows the home screen's list of PDF tool entries, each a label with an icon. When the view is
 * created, it copies the fixed label and drawable arrays into two parallel lists. It hands them to
 * a HomeAdapter on a vertical RecyclerView. Any exception during this setup is only printed, which
 * leaves the screen without a list.
 */
package com.lannevo.pdftools.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Adapter.HomeAdapter;
import com.lannevo.pdftools.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment{
    View view;

    /**
     * Display order of the entries follows this array, and each label at index i is paired with
     * image[i].
     */
    String name[]={"Merge PDF","Split PDF","Delete Page","Extract Page","Lock PDF","Unlock PDF","Rotate Page"};
    Integer image[]={R.drawable.merge_pdf,R.drawable.split_pdf,
            R.drawable.delete,
            R.drawable.extract_page,
            R.drawable.lock,
            R.drawable.unlock,
            R.drawable.rotate_page};

    /**
     * Parallel lists handed to the adapter; entry i of both lists describes the same row.
     */
    ArrayList<String>pdfFunctionName=new ArrayList<>();
    ArrayList<Integer>pdfFunctionImage=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The loop is bounded by name.length, so a shorter image array throws here and the
            // list is never shown. The lists outlive the view, so they are emptied before a
            // recreated view (e.g. after the back stack pops) fills them again.
            pdfFunctionName.clear();
            pdfFunctionImage.clear();
            for (int i=0;i<name.length;i++)
            {
                pdfFunctionName.add(name[i]);
                pdfFunctionImage.add(image[i]);
            }
            RecyclerView recyclerView=view.findViewById(R.id.home_list);
            HomeAdapter homeAdapter=new HomeAdapter(getActivity(),pdfFunctionName,pdfFunctionImage);
            // Tells the RecyclerView its own size does not depend on adapter contents, so content
            // changes skip a full relayout.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(homeAdapter);
        }
        catch (Exception e)
        {
            // Setup failures are printed but not rethrown, so the fragment still shows its
            // inflated layout.
            e.printStackTrace();
        }
    }
}
