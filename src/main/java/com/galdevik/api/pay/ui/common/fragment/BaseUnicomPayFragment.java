/*
 * Empty subclass of BasePayFragment with no members or behaviour of its own.
 */
package com.galdevik.api.pay.ui.common.fragment;

import android.annotation.SuppressLint;

@SuppressLint({"ValidFragment"})
public class BaseUnicomPayFragment extends BasePayFragment {}
