/*
 * Empty support-library Fragment subclass that AlarmFragment extends as its base.
 */
package com.ralviria.dxck.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
