/*
 * Builds one "name : text" line per recorded name and sets them all in a single TextView when the
 * view is created. The names come in the order they were first saved.
 */
package com.unity3d.ads.plugins.debugger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.unity3d.ads.plugins.VersionsCollector;

import java.util.Map;

/**
 * Lists the SDK and adapter versions that the plug-in's VersionsCollector recorded.
 */
public class MediationVersionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediation_version_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        // getVersions returns a copy, so saves made meanwhile do not disturb this loop; versions
        // saved later appear only when the view is built again.
        for (Map.Entry<String, String> entry : VersionsCollector.getVersions().entrySet()) {
            text.append(entry.getKey()).append(" : ").append(entry.getValue()).append('\n');
        }
        ((TextView) view.findViewById(R.id.tv_versions)).setText(text);
    }
}
