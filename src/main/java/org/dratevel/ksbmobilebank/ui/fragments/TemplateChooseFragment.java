/*
 * Menu of three template categories. Each button opens a TemplateListFragment whose "templateType"
 * argument is an operation-type string, and that list keeps only templates of that type.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.mbs.api.bean.TransferOperationType;

public class TemplateChooseFragment extends CustomDetailFragment implements View.OnClickListener {

    public TemplateChooseFragment() {
        // Drawer position for this screen, set in the constructor so it holds before any lifecycle
        // callback.
        positionInDrawer = 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template_choose, container, false);

        v.findViewById(R.id.template_choose_internal_btn).setOnClickListener(this);
        v.findViewById(R.id.template_choose_domestic_btn).setOnClickListener(this);
        v.findViewById(R.id.template_choose_georgian_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Button-to-type mapping: internal gives ClientInternal, domestic gives Internal and
        // georgian gives ExternalGEL, the three types TemplateListFragment.onItemClick turns into
        // transfer forms. The host comes from CustomActivity.getCurrentActivity() and must be an
        // AuthorizedActivity for the cast to succeed. Any other id does nothing.
        switch (view.getId()) {
            case R.id.template_choose_internal_btn: {
                Bundle args = new Bundle();
                args.putString("templateType", TransferOperationType.ClientInternal.toString());

                CustomFragment fragment = new TemplateListFragment();
                fragment.setArguments(args);
                ((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
                break;
            }
            case R.id.template_choose_domestic_btn: {
                Bundle args = new Bundle();
                args.putString("templateType", TransferOperationType.Internal.toString());

                CustomFragment fragment = new TemplateListFragment();
                fragment.setArguments(args);
                ((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
                break;
            }
            case R.id.template_choose_georgian_btn: {
                Bundle args = new Bundle();
                args.putString("templateType", TransferOperationType.ExternalGEL.toString());

                CustomFragment fragment = new TemplateListFragment();
                fragment.setArguments(args);
                ((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
                break;
            }
            default:
                break;
        }
    }

}
