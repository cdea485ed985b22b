/*
 * Renders the signed-in screen as a stateless Compose layout: all data it shows arrives through
 * MainScreen's parameters, so the caller owns the connection, loading and balance state and
 * recomposes the screen when they change. Taps leave the screen only through the onConnect,
 * onRefresh and onLogout callbacks. The one exception is the account card, which copies the
 * account number to the clipboard itself and shows a toast. Animated values derived from
 * isConnected move the toggle thumb and pulse the cyan auras, while SpecterLogo draws the header
 * mark and formatAccountNumber groups the account number for display.
 */
package com.example.specterx.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.specterx.ui.theme.AlertCoral
import com.example.specterx.ui.theme.AlertCoralSubtle
import com.example.specterx.ui.theme.BorderSubtle
import com.example.specterx.ui.theme.CharcoalSurface
import com.example.specterx.ui.theme.CyberCyan
import com.example.specterx.ui.theme.CyberCyanDark
import com.example.specterx.ui.theme.CyberCyanSubtle
import com.example.specterx.ui.theme.DuskGray
import com.example.specterx.ui.theme.GhostWhite
import com.example.specterx.ui.theme.MidnightCard
import com.example.specterx.ui.theme.PhantomBlack
import com.example.specterx.ui.theme.PhantomVioletLight
import com.example.specterx.ui.theme.PhantomVioletSubtle
import com.example.specterx.ui.theme.ShadowGray
import com.example.specterx.ui.theme.SlateOverlay

/**
 * Main screen showing the account, the remaining time and the connection toggle
 */
@Composable
fun MainScreen(
    accountNumber: String,
    timeFormatted: String,
    timeBalance: Int,
    isConnected: Boolean,
    isLoading: Boolean,
    onConnect: () -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit
) {
    // The context is read here in the composable scope because a CompositionLocal can't be read
    // inside the non-composable click lambda below, which needs it for the clipboard service and
    // the Toast.
    val context = LocalContext.current
    // -1 means the balance is unknown
    val lowBalanceWarning = timeBalance <= 60 && timeBalance != -1

    // Animation for toggle position
    val toggleOffset by animateFloatAsState(
        targetValue = if (isConnected) 1f else 0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "toggleOffset"
    )

    // Ghost glow animation
    val glowAlpha by animateFloatAsState(
        targetValue = if (isConnected) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "glowAlpha"
    )

    // Pulsing animation for Ghost mode
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Swings between 0.4 and 0.8, taking 1500 ms each way, so one full pulse lasts 3000 ms. The
    // value is read only inside the isConnected branches, where it scales the alpha of both auras.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // Slow continuous rotation
    val orbitRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(10000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "orbitRotation"
    )

    // Children of this Box are drawn in declaration order, so the aura declared first sits behind
    // the Column with all the visible content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PhantomBlack)
    ) {
        // Ghost aura effect (when connected)
        if (isConnected) {
            // A 600 dp radial gradient blurred by 250 dp gives a soft glow centred on the screen.
            // Its centre alpha is pulseAlpha times 0.12, so it moves between 0.048 and 0.096.
            Box(
                modifier = Modifier
                    .size(600.dp)
                    .align(Alignment.Center)
                    .blur(250.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                CyberCyan.copy(alpha = pulseAlpha * 0.12f),
                                Color.Transparent
                            )
                        )
                    )
            )
        }

        // Stacks the header row above the main content; fillMaxSize gives the inner Column a
        // bounded height, which the weighted spacers further down need.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp)
                    .padding(top = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Logo
                SpecterLogo()

                // Action buttons
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Forwards the tap straight to onRefresh; unlike the toggle, this button stays
                    // enabled while isLoading is true.
                    IconButton(onClick = onRefresh) {
                        // The German contentDescription is what accessibility services announce
                        // for this icon-only button.
                        Icon(
                            imageVector = Icons.Outlined.Refresh,
                            contentDescription = "Aktualisieren",
                            tint = DuskGray
                        )
                    }
                    // The logout tap is passed unchanged to the caller, which decides what happens
                    // next.
                    IconButton(onClick = onLogout) {
                        // Same tint as the refresh icon, so both header actions look equal.
                        Icon(
                            imageVector = Icons.Outlined.Logout,
                            contentDescription = "Abmelden",
                            tint = DuskGray
                        )
                    }
                }
            }

            // Main Content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Account Number Card
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(CharcoalSurface, MidnightCard)
                            )
                        )
                        .border(1.dp, BorderSubtle, RoundedCornerShape(20.dp))
                        .clickable {
                            // The clipboard service is looked up on each click from the context
                            // captured at composition.
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The raw accountNumber is copied, not the spaced form shown on the
                            // card, so a paste yields the number without the grouping spaces.
                            // "Konto-ID" is only the clip's label.
                            val clip = ClipData.newPlainText("Konto-ID", accountNumber)
                            // setPrimaryClip replaces whatever the clipboard held before.
                            clipboard.setPrimaryClip(clip)
                            // A short Toast is the only feedback that the copy happened, since the
                            // card has no ripple-free override and no other confirmation.
                            Toast.makeText(context, "Konto-ID kopiert!", Toast.LENGTH_SHORT).show()
                        }
                ) {
                    // SpaceBetween pushes the label and number to the left edge and the icons to
                    // the right edge of the 20 dp padded card.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Label above value; the 4 dp spacer keeps them visually paired.
                        Column {
                            // The wide letter spacing styles the small caption as a caps label.
                            Text(
                                text = "KONTO-ID",
                                style = MaterialTheme.typography.labelSmall,
                                color = DuskGray,
                                letterSpacing = 2.sp
                            )
                            // Fixed gap between the caption and the number.
                            Spacer(modifier = Modifier.height(4.dp))
                            // Shows the number in groups of four, for example "123456789" becomes
                            // "1234 5678 9".
                            Text(
                                text = formatAccountNumber(accountNumber),
                                style = MaterialTheme.typography.titleMedium,
                                color = GhostWhite,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 1.sp
                            )
                        }
                        // Groups the copy hint and the avatar with an 8 dp gap.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The copy icon is only a visual hint and has no click handler of its
                            // own; the whole card's clickable performs the copy.
                            Icon(
                                imageVector = Icons.Outlined.ContentCopy,
                                contentDescription = "Kopieren",
                                tint = DuskGray,
                                modifier = Modifier.size(18.dp)
                            )
                            // A 44 dp violet circle acting as a decorative avatar.
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(CircleShape)
                                    .background(PhantomVioletSubtle),
                                contentAlignment = Alignment.Center
                            ) {
                                // contentDescription is null, so screen readers skip this purely
                                // decorative icon.
                                Icon(
                                    imageVector = Icons.Outlined.Person,
                                    contentDescription = null,
                                    tint = PhantomVioletLight,
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        }
                    }
                }

                // 16 dp separates the account card from the time card.
                Spacer(modifier = Modifier.height(16.dp))

                // Remaining Time Card
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            brush = Brush.verticalGradient(
                                colors = if (lowBalanceWarning) {
                                    // Chosen when lowBalanceWarning is true, that is, timeBalance
                                    // is 60 or less but not -1. For example, 60 and 0 select
                                    // coral, while 61 and -1 select cyan. The same flag also picks
                                    // the border, icon and text colours below, so the whole card
                                    // switches together.
                                    listOf(AlertCoralSubtle, AlertCoral.copy(alpha = 0.05f))
                                } else {
                                    // Normal-balance gradient, from the subtle cyan shade to cyan
                                    // at 5% alpha.
                                    listOf(CyberCyanSubtle, CyberCyan.copy(alpha = 0.05f))
                                }
                            )
                        )
                        .border(
                            1.dp,
                            if (lowBalanceWarning) AlertCoral.copy(alpha = 0.3f) else CyberCyan.copy(alpha = 0.2f),
                            RoundedCornerShape(20.dp)
                        )
                ) {
                    // 24 dp inner padding, with children centred horizontally.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Icon and caption on one line, vertically centred.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Tint follows the low-balance flag, matching the caption next to it.
                            Icon(
                                imageVector = Icons.Outlined.Schedule,
                                contentDescription = null,
                                tint = if (lowBalanceWarning) AlertCoral else CyberCyan,
                                modifier = Modifier.size(18.dp)
                            )
                            // 8 dp gap between the clock icon and the caption.
                            Spacer(modifier = Modifier.width(8.dp))
                            // The caption colour switches with lowBalanceWarning, the same as the
                            // icon.
                            Text(
                                text = "VERBLEIBENDE ZEIT",
                                style = MaterialTheme.typography.labelSmall,
                                color = if (lowBalanceWarning) AlertCoral else CyberCyan,
                                letterSpacing = 2.sp
                            )
                        }
                        // 12 dp gap before the large time value.
                        Spacer(modifier = Modifier.height(12.dp))
                        // timeFormatted is shown exactly as passed in. This screen never derives
                        // it from timeBalance, so the caller must keep the two in step.
                        Text(
                            text = timeFormatted,
                            style = MaterialTheme.typography.headlineLarge,
                            color = if (lowBalanceWarning) AlertCoral else GhostWhite,
                            fontWeight = FontWeight.Bold
                        )
                        // The extra hint line appears only in the low-balance state, so the card
                        // grows by the spacer plus one text line.
                        if (lowBalanceWarning) {
                            // Added only together with the hint, so the normal layout has no
                            // trailing gap.
                            Spacer(modifier = Modifier.height(12.dp))
                            // Softer coral, at 0.8 alpha, than the headline value.
                            Text(
                                text = "Niedriges Guthaben",
                                style = MaterialTheme.typography.bodySmall,
                                color = AlertCoral.copy(alpha = 0.8f),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Paired with the equal-weight spacer at the end of this Column, it splits the
                // leftover height evenly, centring the toggle and status between the time card and
                // the bottom padding.
                Spacer(modifier = Modifier.weight(1f))

                // GHOST MODE TOGGLE
                Box(
                    modifier = Modifier
                        .width(280.dp)
                        .height(140.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Ghost aura behind toggle
                    if (isConnected) {
                        // Declared before the track, so it draws behind it. Its 200 dp blurred
                        // gradient peaks at 0.4 times pulseAlpha, giving an alpha between 0.16 and
                        // 0.32.
                        Box(
                            modifier = Modifier
                                .size(200.dp)
                                .blur(60.dp)
                                .background(
                                    brush = Brush.radialGradient(
                                        colors = listOf(
                                            CyberCyan.copy(alpha = 0.4f * pulseAlpha),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )
                    }

                    // Toggle Track
                    Box(
                        modifier = Modifier
                            .width(240.dp)
                            .height(80.dp)
                            .clip(RoundedCornerShape(40.dp))
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = if (isConnected) {
                                        // Connected track fill, a faint cyan-to-dark-cyan
                                        // horizontal gradient.
                                        listOf(
                                            CyberCyan.copy(alpha = 0.15f),
                                            CyberCyanDark.copy(alpha = 0.1f)
                                        )
                                    } else {
                                        // Disconnected track fill, using opaque theme surfaces
                                        // instead of tinted cyan.
                                        listOf(SlateOverlay, CharcoalSurface)
                                    }
                                )
                            )
                            .border(
                                width = 2.dp,
                                brush = Brush.horizontalGradient(
                                    colors = if (isConnected) {
                                        // Connected border, using the full-strength cyan pair.
                                        listOf(CyberCyan, CyberCyanDark)
                                    } else {
                                        // Disconnected border, using faded greys. The track's
                                        // clickable just below calls onConnect for both connecting
                                        // and disconnecting. It is disabled while isLoading, so
                                        // taps are ignored then, and indication = null removes the
                                        // ripple, leaving the thumb motion as the only feedback.
                                        listOf(DuskGray.copy(alpha = 0.5f), ShadowGray.copy(alpha = 0.3f))
                                    }
                                ),
                                shape = RoundedCornerShape(40.dp)
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                enabled = !isLoading
                            ) { onConnect() }
                    ) {
                        // AUS / AN labels
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The labels are drawn before the thumb, so the thumb renders on top
                            // of them. The "AUS" label is bright only while disconnected.
                            Text(
                                text = "AUS",
                                style = MaterialTheme.typography.labelMedium,
                                color = if (!isConnected) GhostWhite else DuskGray.copy(alpha = 0.4f),
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 2.sp
                            )
                            // The "AN" label turns cyan only while connected; otherwise it is
                            // faded grey.
                            Text(
                                text = "AN",
                                style = MaterialTheme.typography.labelMedium,
                                color = if (isConnected) CyberCyan else DuskGray.copy(alpha = 0.4f),
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 2.sp
                            )
                        }

                        // Thumb
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .padding(8.dp)
                                .offset(x = (toggleOffset * 160).dp, y = 0.dp)
                        ) {
                            // The 64 dp circle sits inside 8 dp padding, filling the 80 dp track
                            // height exactly (80 - 2*8 = 64). The thumb is offset by toggleOffset
                            // times 160 dp. At 0 it spans 8 to 72 dp; at 1 it spans 168 to 232 dp,
                            // leaving the same 8 dp margin to the 240 dp track edge. The bouncy
                            // spring can briefly overshoot 1 before settling.
                            Box(
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .background(
                                        brush = if (isConnected) {
                                            // Cyan radial fill marks the connected state.
                                            Brush.radialGradient(
                                                colors = listOf(CyberCyan, CyberCyanDark)
                                            )
                                        } else {
                                            // Grey radial fill marks the disconnected state.
                                            Brush.radialGradient(
                                                colors = listOf(DuskGray, ShadowGray)
                                            )
                                        }
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // While a request is pending, the spinner replaces the power icon
                                // in the same 28 dp slot.
                                if (isLoading) {
                                    // Colour follows the current isConnected, not the target
                                    // state: dark on the cyan thumb and white on the grey one.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(28.dp),
                                        color = if (isConnected) PhantomBlack else GhostWhite,
                                        strokeWidth = 3.dp
                                    )
                                } else {
                                    // The description names the action a tap would perform,
                                    // disconnecting when connected and connecting otherwise, not
                                    // the current state.
                                    Icon(
                                        imageVector = Icons.Filled.Power,
                                        contentDescription = if (isConnected) "Trennen" else "Verbinden",
                                        tint = if (isConnected) PhantomBlack else GhostWhite,
                                        modifier = Modifier.size(28.dp)
                                    )
                                }
                            }
                        }
                    }
                }

                // Fixed 24 dp gap between the toggle and the status line.
                Spacer(modifier = Modifier.height(24.dp))

                // Status Text
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 10 dp dot whose colour mirrors the status text beside it.
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(if (isConnected) CyberCyan else DuskGray)
                    )
                    // Gap between the dot and the status text.
                    Spacer(modifier = Modifier.width(10.dp))
                    // The text depends only on isConnected, so while loading it keeps showing the
                    // previous state until the caller changes that flag.
                    Text(
                        text = if (isConnected) "Geschützt" else "Getrennt",
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isConnected) CyberCyan else DuskGray,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 1.sp
                    )
                }

                // Matches the weight of the earlier spacer; without it the toggle block would sink
                // to the bottom.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * The "X" mark with the app's name and the TEST-APP tag, shown on the login and main screens.
 */
@Composable
internal fun SpecterLogo() {
    // Centres the large mark vertically against the two-line text block.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A bold cyan letter serves as the mark.
        Text(
            text = "X",
            color = CyberCyan,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
        // 12 dp gap between the mark and the text column.
        Spacer(modifier = Modifier.width(12.dp))
        // Stacks the name above the coral tag.
        Column {
            // Wide letter spacing on the product name.
            Text(
                text = "SPECTERX",
                style = MaterialTheme.typography.titleSmall,
                color = GhostWhite,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp
            )
            // The tag is drawn in the alert colour so it stands out under the name.
            Text(
                text = "TEST-APP",
                style = MaterialTheme.typography.labelSmall,
                color = AlertCoral,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Splits from the start into groups of four and joins them with single spaces, so only the last
 * group can be shorter: "12345678901" becomes "1234 5678 901". An empty string gives an empty list
 * and so "". Characters are counted as they are, so any spaces already in the input take up slots
 * in the groups.
 */
private fun formatAccountNumber(number: String): String {
    return number.chunked(4).joinToString(" ")
}
