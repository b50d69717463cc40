/*
 * Lists log files and shows a chosen one in a WebView overlay, with a button that shares it.
 * onViewCreated calls setupViews, which loads the list on the IO dispatcher and then attaches the
 * adapter and back button on Main. A tapped item goes to openLog, which shows the overlay and the
 * share icon, then reads the file in the background and renders it. handleBack hides the same two
 * views, so the overlay and the share icon are shown and hidden together.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.databinding.FragmentLogsBinding
import com.telriro.premiumhelper.ui.settings.secret.PhLogsHelper
import com.telriro.premiumhelper.ui.settings.secret.adapters.LogsAdapter
import com.telriro.premiumhelper.ui.settings.secret.model.LogItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class LogsFragment : Fragment() {
    /**
     * Assigned in onCreateView; any method that runs before that throws because the property is
     * lateinit.
     */
    private lateinit var binding: FragmentLogsBinding

    /**
     * Closes an open overlay first, and only hands the press to the activity's back dispatcher
     * when no log is showing.
     */
    private fun handleBack() {
        if (binding.logsOpenLayout.visibility == View.VISIBLE) {
            binding.logsOpenLayout.visibility = View.GONE
            binding.ivShareLog.visibility = View.GONE
            // Clears history and loads a blank page so the closed log no longer sits in the
            // WebView.
            binding.webView.clearHistory()
            binding.webView.loadUrl("about:blank")
        } else
            activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun openLog(item: LogItem) {
        binding.ivShareLog.visibility = View.VISIBLE
        binding.logsOpenLayout.visibility = View.VISIBLE

        // The listener is replaced on every open, so sharing always uses the item opened most
        // recently.
        binding.ivShareLog.setOnClickListener {
            onShareClick(item, it)
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val logContent: String = readLogFile(item.path)

            withContext(kotlinx.coroutines.Dispatchers.Main) {
                // The text is loaded as HTML with no base URL, so any markup in the log is
                // rendered.
                binding.webView.loadDataWithBaseURL(null, logContent, "text/html", "UTF-8", null)
            }
        }
    }


    private fun onShareClick(logItem: LogItem, view: View) {
        shareLog(logItem.path)
    }

    /**
     * Returns an empty string if the fragment has no context. If reading fails, the exception is
     * printed and whatever text was read before the failure is returned.
     */
    private suspend fun readLogFile(logPath: String): String {
        context ?: return ""
        val file = File(logPath)
        val content = StringBuilder()
        try {
            val br = BufferedReader(FileReader(file))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                content.append(line)
            }
            br.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return content.toString()
    }

    private fun setupViews() {
        val context = context ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            val logList = PhLogsHelper.getLogs(context)

            // The adapter is built on the IO thread, but it is attached only inside the Main block
            // below.
            val logsAdapter = LogsAdapter(logList, object : LogsAdapter.OnClickListener {
                override fun onItemClick(model: LogItem) {
                    openLog(model)
                }
            })
            withContext(Dispatchers.Main) {
                binding.recyclerView.apply {
                    layoutManager =
                        LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
                    adapter = logsAdapter
                }

                binding.imageView.setOnClickListener {
                    handleBack()
                }
            }
        }
    }

    private fun shareLog(logPath: String) {
        val context = context ?: return

        // Use FileProvider to get the content URI
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".com.telriro.premiumhelper.share",
            File(logPath)
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // The file goes in as a content URI from FileProvider rather than as a raw path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

        val chooserIntent = Intent.createChooser(shareIntent, "Share Logs File")

        // Checks the plain send intent instead of the chooser. If no app can take it, a toast is
        // shown instead.
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            // Called just before the chooser activity starts.
            PremiumHelper.getInstance().ignoreNextAppStart()
            startActivity(chooserIntent)
        } else {
            Toast.makeText(context, "No app available to handle this action", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLogsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
