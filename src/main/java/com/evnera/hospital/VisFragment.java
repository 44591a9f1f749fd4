package com.evnera.hospital;

import android.support.v4.app.Fragment;
import android.os.Handler;

import com.evnera.hospital.entity.QueueCallVisEntity;

import java.util.List;

public class VisFragment extends Fragment {
	public static List<QueueCallVisEntity> recordList;
	public static Handler visHandler;
}
