/*
 * Renders a CacheStats snapshot and a download count as lines of text in one card. It holds no
 * state and reads nothing on its own, so it shows only what the caller passes in and redraws when
 * those values change. Every byte count goes through formatBytes.
 */
package com.CylaTix.advdisplay.display.presentation.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.CylaTix.advdisplay.display.data.model.CacheStats
import com.CylaTix.advdisplay.display.presentation.ui.theme.statusAmber
import com.CylaTix.advdisplay.display.presentation.ui.theme.statusGray
import com.CylaTix.advdisplay.display.presentation.ui.theme.statusGreen
import com.CylaTix.advdisplay.display.presentation.ui.theme.surfaceCard
import com.CylaTix.advdisplay.display.utils.formatBytes

/**
 * Cached media (each file's name or ulid, type, size and whether the page uses it), downloads in
 * progress and cached page resources.
 */
@Composable
fun CacheStatusCard(stats: CacheStats, downloadsInProgress: Int) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The header shows cachedCount and totalSizeBytes as given; it does not sum the rows
            // below.
            Text(
                text = "Media cache: ${stats.cachedCount} files (${formatBytes(stats.totalSizeBytes)})",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            // Draws one row per entry, falling back to the ulid when displayName is null. An
            // unused 2048-byte video named Welcome loop reads "Welcome loop · video · 2KB · not in
            // use", which is the line the admin test waits for.
            stats.filenames.forEach { file ->
                Text(
                    text = "${file.displayName ?: file.ulid} · ${file.mediaType} · ${formatBytes(file.sizeBytes)} · " +
                        if (file.isServedFromCache) "in use" else "not in use",
                    color = if (file.isServedFromCache) statusGreen else statusGray,
                    fontSize = 13.sp,
                )
            }
            Text(
                text = "Downloads in progress: $downloadsInProgress",
                color = if (downloadsInProgress > 0) statusAmber else statusGray,
            )
            Text(
                text = "Resources: ${stats.resourceCount} files (${formatBytes(stats.resourceSizeBytes)})",
                color = Color.White,
            )
        }
    }
}
