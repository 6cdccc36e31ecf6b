package cz.dorvezo.wizard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Fragment;
import cz.dorvezo.gui.R;

public abstract class WizardFragment extends Fragment {

    /**
     * Argument keys read in onCreateView; KEY_TITLE and KEY_IMAGE hold resource IDs, KEY_TEXT
     * holds a ready string.
     */
    protected static final String KEY_TITLE = "title";

    protected static final String KEY_TEXT = "text";

    protected static final String KEY_IMAGE = "image";

    /**
     * A behavior listener for fragments.
     */
    public interface Listener {

        /**
         * Callbacks from a wizard page back to the host that drives page order and the next
         * button.
         */
        void showClarificationDialog(WizardFragment sender, String message, boolean onReject);

        boolean setNextButtonEnabled(boolean enabled);

        /**
         * Lets a page that returned false from onAgree() tell the host it is done.
         */
        void onFragmentFlowFinished(WizardFragment fragment);
    }

    /**
     * The listener notified about this fragment's flow.
     */
    private Listener mListener;

    /**
     * Whether this fragment is currently selected.
     */
    private boolean mSelected = false;

    public WizardFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View fragment = inflater.inflate(R.layout.wizard_fragment, container, false);
        Bundle args = getArguments();

        // Without arguments the inflated layout is returned with its default content.
        if (args != null) {
            TextView title = fragment.findViewById(R.id.title);
            // KEY_TITLE must be a valid string resource ID, because getInt returns 0 when the key
            // is absent.
            String titleStr = AndroidUtil.getResources().getString(args.getInt(KEY_TITLE));
            title.setText(titleStr);
            title.setContentDescription(titleStr);

            TextView description = fragment.findViewById(R.id.text);
            description.setText(args.getString(KEY_TEXT));

            ImageView image = fragment.findViewById(R.id.image);
            image.setImageResource(args.getInt(KEY_IMAGE));
        }

        return fragment;
    }

    /**
     * @return {@code true} if this page should be shown to the user. Otherwise, this page might be skipped.
     */
    public abstract boolean shouldBeShown();

    /**
     * Called when the user agrees on this page.
     * @return {@code true} if the wizard should proceed. Otherwise, the fragment finishes its flow itself
     * through {@code getListener().onFragmentFlowFinished()}.
     */
    public abstract boolean onAgree();

    /**
     * Called when fragment is scrolled to.
     */
    public void onSelected() {
        // Subclasses overriding onSelected or onDeselected must call super, or isSelected() goes
        // stale.
        mSelected = true;
    }

    /**
     * Called when fragment is scrolled from.
     */
    public void onDeselected() {
        mSelected = false;
    }

    public String getNextButtonText() {
        return AndroidUtil.getResources().getString(R.string.next);
    }

    /** Returns {@code true} if the fragment is associated with permissions.
     *  Method should be overridden and return true only if the fragment actually checks if the permission is granted.
     * */
    public boolean requiredPermission() {
        return false;
    }

    /**
     * @return Unique ID identifying the fragment.
     */
    public abstract String getHiveID();

    public final boolean isSelected() {
        return mSelected;
    }

    public final Listener getListener() {
        return mListener;
    }

    public final void setListener(Listener listener) {
        mListener = listener;
    }
}
