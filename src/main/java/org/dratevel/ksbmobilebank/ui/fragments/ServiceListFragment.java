/*
 * Shows one level of a service tree as a searchable list and opens the next level or a single
 * service when a row is tapped. The level comes from a "tree" argument's sub-items, or from rdc's
 * root trees when that argument is absent. visualTreeList keeps the unfiltered level, while
 * filteredVisualTrees is the list the adapter shows; search and basket pruning rewrite it in place
 * and then notify the adapter. A "basketId" argument turns on basket mode, which hides groups
 * holding services that cannot be saved in a basket.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.ServiceListAdapter;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ServiceVisualTree;

/**
 * Service tree list fragment
 */
public class ServiceListFragment extends CustomTabFragment implements AdapterView.OnItemClickListener {

    private ListView serviceListView;
    /**
     * Unfiltered entries of the current level; filtering always rebuilds the shown list from this
     * one.
     */
    private List<ServiceVisualTree> visualTreeList;
    private ServiceListAdapter serviceListAdapter;
    /**
     * Backing list handed to the adapter, so it is changed in place and never replaced.
     */
    private ArrayList<ServiceVisualTree> filteredVisualTrees = new ArrayList<>();
    private EditText searchET;
    /**
     * Non-null only when a "basketId" argument was given, and it switches on the basket pruning in
     * removeIfNotBasket and filterList.
     */
    private String basketId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_service_list, container, false);

        serviceListView = (ListView) v.findViewById(R.id.fragmenent_service_listview);
        searchET = (EditText) v.findViewById(R.id.service_list_search_et);
        if (getArguments() != null) {
            basketId = getArguments().getString("basketId");
        }

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is refiltered on every text change, not only when typing ends.
                filterList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        serviceListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideKeyboard(activity, searchET);
    }

    @Override
    public void onResume() {
        super.onResume();
        // filteredVisualTrees is not refilled here, so this pass only drops groups that are still
        // present. The adapter used below exists because onActivityCreated runs before onResume.
        removeIfNotBasket();
        serviceListAdapter.notifyDataSetChanged();
    }

    /**
     * In this method the visual trees are getting from the arguments.
     * If no such arguments, than looking for the root.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If argument set, get the services from the argument
        if (getArguments() != null && getArguments().getParcelable("tree") != null) {
            ServiceVisualTree visualTree = getArguments().getParcelable("tree");
            visualTreeList = visualTree.getSubItems();
        }
        // Else looking for the root.
        else {
            visualTreeList = rdc.getVisualTrees();
        }

        // Fills the shown list before pruning, so the adapter starts with the basket rules already
        // applied.
        filteredVisualTrees.addAll(visualTreeList);
        removeIfNotBasket();
        serviceListAdapter = new ServiceListAdapter(filteredVisualTrees, activity);
        serviceListView.setAdapter(serviceListAdapter);
    }

    /**
     * Handles clicks on the list items.
     * Checks if an item is a service, then invokes a fragment with the selected service, else opens more sub service fragment
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Groups open another list level with the same arguments; services open a ServiceFragment.
        if (!filteredVisualTrees.get(position).isService()) {
            ((AuthorizedActivity) activity).addServiceFragment(filteredVisualTrees.get(position), getArguments());
        } else {
            ServiceFragment serviceFragment = new ServiceFragment();
            Bundle bundle;
            // With existing arguments, the same Bundle gets the service keys and goes to the new
            // fragment, so "basketId" and "tree" travel along with it.
            if (getArguments() == null) {
                bundle = new Bundle();
            } else {
                bundle = getArguments();
            }
            bundle.putLong("serviceId", filteredVisualTrees.get(position).getTreeId());
            // The adapter holds filteredVisualTrees, so the adapter item and
            // filteredVisualTrees.get(position) are the same entry.
            bundle.putString("imageUri", Utils.getServiceImageUri(serviceListAdapter.getItem(position).isService(), serviceListAdapter.getItemId(position)));
            bundle.putString("title", serviceListAdapter.getItem(position).getName());
            serviceFragment.setArguments(bundle);
            ((AuthorizedActivity) activity).addFragment(serviceFragment);
        }
    }

    /**
     * Removes items from the list if they cannot be saved in a basket
     */
    private void removeIfNotBasket() {
        if (basketId != null) {
            ArrayList<ServiceVisualTree> toBeRemovedTrees = new ArrayList<>();
            for (ServiceVisualTree tree : visualTreeList) {
                // A whole top-level group is dropped as soon as any one of its services cannot be
                // saved in a basket. Groups with a null or empty sub-item list always stay.
                if (tree.getSubItems() != null && tree.getSubItems().size() > 0) {
                    for (ServiceVisualTree subTree : tree.getSubItems()) {
                        if (subTree.isService() && !subTree.isCanSaveInBasket()) {
                            toBeRemovedTrees.add(tree);
                            break;
                        }
                    }
                }
            }
            for (ServiceVisualTree visualTree : toBeRemovedTrees) {
                // Groups already filtered out are simply not found, so removing them changes
                // nothing.
                filteredVisualTrees.remove(visualTree);
            }
        }
    }

    /**
     * Filters the list of items by the text of the search field
     */
    private void filterList() {
        filteredVisualTrees.clear();
        // Blank or whitespace-only text restores visualTreeList, less the groups a basket cannot
        // take.
        if (searchET.getText().toString().trim().length() > 0) {
            // A match flattens the tree: matching sub-items replace their group, and only groups
            // with null sub-items are matched by their own name. For example, "tax" finds a
            // sub-item named "Property Tax" in any group.
            for (ServiceVisualTree tree : visualTreeList) {
                if (tree.getSubItems() != null) {
                    for (ServiceVisualTree subTree : tree.getSubItems()) {
                        // The comparison lowercases both sides but uses the untrimmed text,
                        // whereas the blank check above trims it.
                        if(subTree.getName().toLowerCase().contains(searchET.getText().toString().toLowerCase())){
                            // In basket mode only sub-items that can be saved in a basket are
                            // listed.
                            if (subTree.isCanSaveInBasket() || basketId == null)
                                filteredVisualTrees.add(subTree);
                        }
                    }
                } else if (tree.getName().toLowerCase().contains(searchET.getText().toString().toLowerCase())) {
                    filteredVisualTrees.add(tree);
                }
            }
        } else {
            filteredVisualTrees.addAll(visualTreeList);
            removeIfNotBasket();
        }
        serviceListAdapter.notifyDataSetChanged();
    }
}
