/*
 * Empty fragment base that the payment fragments extend; it adds nothing to Fragment.
 */
package com.galdevik.api.pay.ui.common.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint({"ValidFragment"})
public class BasePayFragment extends Fragment {}
