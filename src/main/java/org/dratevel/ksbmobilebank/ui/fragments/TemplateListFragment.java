/*
 * Lists saved transfer templates of one operation type and opens the matching transfer form when
 * one is tapped. onCreateView wires the swipe list and undo bar and starts TemplatesDownloadTask.
 * onActivityCreated then builds the TemplateListAdapter from the templates list, which the task
 * refills with templates whose type equals the "templateType" argument. Swiping an item removes it
 * and shows an undo message. Tapping one passes its flattened entries and the Template itself to
 * InternalTransferFragment, DomesticTransferFragment or GeorgianTransferFragment.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.TemplateListAdapter;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeDismissListViewTouchListener;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TemplateKey;
import org.dratevel.mbs.api.bean.TransferOperationType;
import org.dratevel.mbs.api.exception.MobileBankException;

public class TemplateListFragment extends CustomDetailFragment implements AdapterView.OnItemClickListener {

    private SwipeListView templateList;
    private String operationType;
    /**
     * Holds only templates of operationType; refilled by TemplatesDownloadTask and indexed by list
     * position in onItemClick.
     */
    private List<Template> templates = new ArrayList<>();

    private TemplateListAdapter adapter;

    private View sadView;
    private View undoView;

    /**
     * Root view, kept so the layout listener can read its height and unregister itself.
     */
    private View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_template_list, container, false);
        templateList = (SwipeListView) v.findViewById(R.id.template_listview);

        templateList.getList().setOnItemClickListener(this);

        FrameLayout containerFrame = (FrameLayout) v.findViewById(R.id.template_list_container);

        // Progress view attached to the list container; TemplatesDownloadTask toggles it through
        // showProgress.
        createProgressView(containerFrame);

        templateList.setupSwipeToDismiss(new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                             @Override
                                             public boolean canDismiss(int position) {
                                                 // Every row may be swiped away.
                                                 return true;
                                             }

                                             @Override
                                             public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                                 // Positions arrive sorted from highest to lowest, so
                                                 // removing one index does not shift the others still
                                                 // to be removed. Each removed template goes to
                                                 // mustBeDeleted and its index to deletedPosition
                                                 // before the adapter is refreshed and the undo
                                                 // message shown.
                                                 for (int pos : reverseSortedPositions) {
                                                     try {
                                                         Log.d("position", pos + "");
                                                         adapter.mustBeDeleted = adapter.getItem(pos);
                                                         adapter.templates.remove(pos);
                                                         adapter.deletedPosition = pos;
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                 }

                                                 adapter.notifyDataSetChanged();
                                                 adapter.showUndoMessage();
                                             }
                                         }, false
        );

        undoView = v.findViewById(R.id.inbox_undo_hidden_view);
        undoView.setY(undoView.getY() + undoView.getHeight());
        // Runs after the first layout, once the root's height is known, and places the undo bar at
        // the root's bottom edge. It then unregisters so later layouts do not move the bar again.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                undoView.setY(v.getHeight());

                Utils.removeGlobalLayoutListener(v, this);
            }
        });

        // Operation-type string compared with each downloaded template's type.
        operationType = getArguments().getString("templateType");

        // Empty-state view with its message, handed to the adapter in onActivityCreated.
        sadView = addSadFaceView((FrameLayout) v.findViewById(R.id.template_list_container), inflater,
                getString(R.string.nothing_up_here_template));

        // Started before the adapter exists. onPostExecute calls adapter.notifyDataSetChanged, so
        // it relies on onActivityCreated having run by the time the result is delivered on the
        // main thread.
        new TemplatesDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The undo bar is configured before the adapter receives it, and again on every pause.
        UiUtils.configureUndoView(undoView, activity);

        adapter = new TemplateListAdapter(templates, activity, undoView, sadView);
        templateList.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.configureUndoView(undoView, activity);

        // Gives the adapter its pause callback after the undo bar is reset.
        adapter.onFragmentPause();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Map<String, String> map = initMap(position);

        // Three independent checks on the tapped template's type; the types differ, so at most one
        // form opens, and any other type opens nothing. ClientInternal passes amount, sender,
        // recipient and description, Internal adds RecipientName, and ExternalGEL also adds
        // RecipientBankCode. A key missing from the template is stored as a null string.
        if (templates.get(position).getOperationType().equals(TransferOperationType.ClientInternal.toString())) {
            CustomFragment fragment = new InternalTransferFragment();

            Bundle args = new Bundle();
            args.putString(TemplateKey.Amount.toString(), map.get(TemplateKey.Amount.toString()));
            args.putString(TemplateKey.SenderAccount.toString(), map.get(TemplateKey.SenderAccount.toString()));
            args.putString(TemplateKey.RecipientAccount.toString(), map.get(TemplateKey.RecipientAccount.toString()));
            args.putString(TemplateKey.Description.toString(), map.get(TemplateKey.Description.toString()));

            args.putParcelable("template", templates.get(position));

            fragment.setArguments(args);

            ((AuthorizedActivity) activity).addFragment(fragment);

        }
        if (templates.get(position).getOperationType().equals(TransferOperationType.Internal.toString())) {
            CustomFragment fragment = new DomesticTransferFragment();

            Bundle args = new Bundle();
            args.putString(TemplateKey.RecipientName.toString(), map.get(TemplateKey.RecipientName.toString()));
            args.putString(TemplateKey.RecipientAccount.toString(), map.get(TemplateKey.RecipientAccount.toString()));
            args.putString(TemplateKey.SenderAccount.toString(), map.get(TemplateKey.SenderAccount.toString()));
            args.putString(TemplateKey.Description.toString(), map.get(TemplateKey.Description.toString()));
            args.putString(TemplateKey.Amount.toString(), map.get(TemplateKey.Amount.toString()));

            args.putParcelable("template", templates.get(position));

            fragment.setArguments(args);

            ((AuthorizedActivity) activity).addFragment(fragment);
        }
        if (templates.get(position).getOperationType().equals(TransferOperationType.ExternalGEL.toString())) {
            CustomFragment fragment = new GeorgianTransferFragment();

            Bundle args = new Bundle();
            args.putString(TemplateKey.RecipientName.toString(), map.get(TemplateKey.RecipientName.toString()));
            args.putString(TemplateKey.RecipientAccount.toString(), map.get(TemplateKey.RecipientAccount.toString()));
            args.putString(TemplateKey.Amount.toString(), map.get(TemplateKey.Amount.toString()));
            args.putString(TemplateKey.SenderAccount.toString(), map.get(TemplateKey.SenderAccount.toString()));
            args.putString(TemplateKey.Description.toString(), map.get(TemplateKey.Description.toString()));
            args.putString(TemplateKey.RecipientBankCode.toString(), map.get(TemplateKey.RecipientBankCode.toString()));

            args.putParcelable("template", templates.get(position));

            fragment.setArguments(args);

            ((AuthorizedActivity) activity).addFragment(fragment);
        }
    }

    /**
     * Flattens the template's entry list into one map keyed by each entry's "key" value. With
     * entries {key=A, value=50} and {key=A, value=60}, A maps to 60 because the later put wins.
     */
    private Map<String, String> initMap(int position) {
        Map<String, String> res = new HashMap<>();

        for (Map<String, String> entry : templates.get(position).getTemplate()) {
            res.put(entry.get("key"), entry.get("value"));
        }

        return res;
    }

    private class TemplatesDownloadTask extends MobileBankTask<List<Template>> {

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected List<Template> doInBackground(Void... params) {

            List<Template> result = null;

            // A MobileBankException is logged and turns into a null result.
            try {
                result = MobileBankService.getInstance().getTemplateList(app.getClient()
                        .getSessionId());
            } catch (MobileBankException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final List<Template> templates) {
            // On null, the old list and adapter are left untouched and only the progress view is
            // hidden. Otherwise the list is cleared and refilled with matching types; for example,
            // a download of 5 templates with 2 of this type leaves 2 rows.
            if (templates != null) {
                // The parameter shadows the field, hence the qualified
                // TemplateListFragment.this.templates.
                TemplateListFragment.this.templates.clear();

                for (Template t : templates) {
                    if (t.getOperationType().equals(operationType)) {
                        TemplateListFragment.this.templates.add(t);
                    }
                }

                // Logs the size of the full download, not the filtered count.
                logger.d("templates size " + templates.size());

                adapter.notifyDataSetChanged();
            }

            // Hidden on both outcomes.
            showProgress(false);
        }
    }
}
