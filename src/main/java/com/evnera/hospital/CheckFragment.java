package com.evnera.hospital;

import android.support.v4.app.Fragment;

public class CheckFragment extends Fragment {
}
