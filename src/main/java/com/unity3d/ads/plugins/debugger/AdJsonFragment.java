/*
 * A debugger page with one EditText, which onViewCreated fills on the main thread from the file
 * whose path MediationDebugger's current config names. The save button passes the edited text to
 * saveAndReloadConfig. The saving flag is set before that call and cleared by either listener
 * result, and the host reads it through onBackPressed.
 */
package com.unity3d.ads.plugins.debugger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Scanner;

/**
 * Shows the ad config's JSON (the config's monitor file) for editing; saving writes it back and has the game reload it.
 */
public class AdJsonFragment extends Fragment {

    private EditText etAdJson;

    /**
     * True from a save tap until its listener answers; a newly created fragment starts with false.
     */
    private boolean saving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_json_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        etAdJson = view.findViewById(R.id.et_ad_json);
        etAdJson.setText(readAdJson());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private String readAdJson() {
        try (Scanner scanner = new Scanner(new File(MediationDebugger.getInstance().getConfig().getAd_config().getMonitor_file_path()), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one token; an empty file has no token and gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            // A missing config or path, or an unreadable file, leaves the editor empty rather than
            // failing the view.
            return "";
        }
    }

    private void save() {
        // Set before the call, so back is refused from the moment the save starts.
        saving = true;
        MediationDebugger.getInstance().saveAndReloadConfig(etAdJson.getText().toString(), new MediationDebugger.OnSaveConfigListener() {
            @Override
            public void onSuccess() {
                saving = false;
                Toast.makeText(etAdJson.getContext(), R.string.debugger_save_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                saving = false;
                Toast.makeText(etAdJson.getContext(), R.string.debugger_save_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @return whether the fragment may be hidden: not while a save is running.
     */
    public boolean onBackPressed() {
        return !saving;
    }
}
