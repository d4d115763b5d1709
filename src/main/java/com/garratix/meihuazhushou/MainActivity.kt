/*
 * Shows one fixed screen with a title, a version label, a canvas drawing and a caption, and lays
 * over it a modal dialog whose only button opens UPDATE_URL in another app. MainActivity wraps
 * AppScreen in the app theme. AppScreen stacks SplashLikeHome under ForceUpdateDialog in a Box.
 * Nothing holds state: every composition draws the same content and the dialog again. Control
 * leaves this screen only through the dialog button, which starts an ACTION_VIEW intent.
 */
package com.garratix.meihuazhushou

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garratix.meihuazhushou.ui.theme.GarraTixMeiHuaZhuShouTheme

/**
 * The only link target in the file, read solely by the dialog button; Uri.parse turns it into a
 * Uri each time the button is tapped, not at startup.
 */
private const val UPDATE_URL = "https://drive.uc.cn/s/0000000000000"

/**
 * Holds no fields and restores nothing from savedInstanceState beyond super, so a recreated
 * activity draws exactly the same screen.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AppScreen reads MaterialTheme.typography without applying a theme itself.
        setContent {
            GarraTixMeiHuaZhuShouTheme {
                AppScreen()
            }
        }
    }
}

/**
 * Box paints its children in order, so the home content is laid out first and the dialog, which
 * opens in its own window, sits above it; the 20dp side padding shapes only the home content.
 */
@Composable
fun AppScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F8FC))
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The extra 18dp top and 16dp bottom padding stack inside the Box's own horizontal
        // padding, so the column gets the full height minus 34dp.
        SplashLikeHome(modifier = Modifier.fillMaxSize().padding(top = 18.dp, bottom = 16.dp))

        // Composed with no condition or flag, so the dialog appears on every launch and on every
        // recomposition of AppScreen.
        ForceUpdateDialog(modifier = Modifier.align(Alignment.Center))
    }
}

/**
 * Stacks fixed-height items at the top and bottom of a full-height column; one weighted spacer
 * takes whatever height is left.
 */
@Composable
private fun SplashLikeHome(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "小林美化助手",
            color = Color(0xFF151B3A),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "v2.0",
            modifier = Modifier.padding(top = 8.dp),
            color = Color(0xFF7D86A4),
            style = MaterialTheme.typography.bodyMedium
        )

        // The only weighted child, so it gets all leftover height after the fixed items are
        // measured, pushing the illustration and caption down; if the fixed items already fill the
        // column, this spacer gets no height.
        Spacer(modifier = Modifier.weight(1f))

        // The width is the column width minus 6dp on each side, and the height then follows from
        // the aspect ratio set inside StartupIllustration.
        StartupIllustration(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp)
        )

        Text(
            text = "为旧版 Android 设备准备的轻量启动页",
            modifier = Modifier.padding(top = 20.dp),
            color = Color(0xFF7D86A4),
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(28.dp))
    }
}

/**
 * Sizes the drawing from the width it is given: with aspectRatio 1.08, a width of 324px yields a
 * height of 300px. Every coordinate below is a fraction of w or h, so the picture scales with the
 * screen. Radii, stroke widths and corner radii use w alone, so circles stay round even though the
 * box is not square.
 */
@Composable
private fun StartupIllustration(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.aspectRatio(1.08f),
        contentAlignment = Alignment.Center
    ) {
        // Shapes are painted in call order, so any later shape covers earlier ones where they
        // overlap; reordering the calls below changes which parts stay visible.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val navy = Color(0xFF192A8B)
            val blue = Color(0xFF2E4BFF)
            val pink = Color(0xFFFF5A86)
            val softPink = Color(0xFFFFD7E2)
            val slate = Color(0xFF2E3553)
            val ink = Color(0xFF101530)
            val peach = Color(0xFFF6B7A5)
            val mist = Color(0xFFDCE2F4)

            // Small decorative circles in the top quarter, none overlapping the shapes drawn
            // later.
            drawCircle(pink, radius = w * 0.045f, center = Offset(w * 0.34f, h * 0.16f))
            drawCircle(Color(0xFFEAE8F8), radius = w * 0.056f, center = Offset(w * 0.58f, h * 0.22f))
            drawCircle(pink, radius = w * 0.016f, center = Offset(w * 0.63f, h * 0.18f))
            // A Stroke style paints only the dashed outline, in slate, and leaves the inside clear.
            drawCircle(
                color = slate,
                radius = w * 0.05f,
                center = Offset(w * 0.81f, h * 0.24f),
                style = Stroke(
                    width = w * 0.008f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 9f), 0f)
                )
            )
            drawCircle(pink, radius = w * 0.01f, center = Offset(w * 0.84f, h * 0.19f))
            drawCircle(blue, radius = w * 0.008f, center = Offset(w * 0.89f, h * 0.24f))

            // These light patches near the bottom come first so the dark lines and the legs drawn
            // afterwards show on top of them.
            drawRoundRect(
                color = mist,
                topLeft = Offset(w * 0.18f, h * 0.8f),
                size = Size(w * 0.22f, h * 0.08f),
                cornerRadius = CornerRadius(w * 0.02f, w * 0.02f)
            )
            drawRoundRect(
                color = mist,
                topLeft = Offset(w * 0.48f, h * 0.82f),
                size = Size(w * 0.18f, h * 0.08f),
                cornerRadius = CornerRadius(w * 0.02f, w * 0.02f)
            )
            // A horizontal bar at 0.58h, with two slanting lines dropping from points just inside
            // its ends, 0.28w and 0.71w.
            drawLine(
                color = ink,
                start = Offset(w * 0.22f, h * 0.58f),
                end = Offset(w * 0.77f, h * 0.58f),
                strokeWidth = w * 0.014f,
                cap = StrokeCap.Round
            )
            drawLine(
                color = ink,
                start = Offset(w * 0.28f, h * 0.58f),
                end = Offset(w * 0.21f, h * 0.83f),
                strokeWidth = w * 0.012f,
                cap = StrokeCap.Round
            )
            drawLine(
                color = ink,
                start = Offset(w * 0.71f, h * 0.58f),
                end = Offset(w * 0.78f, h * 0.84f),
                strokeWidth = w * 0.012f,
                cap = StrokeCap.Round
            )

            // A dark rounded block at the left with two lines dropping from its lower edge at
            // 0.67h.
            drawRoundRect(
                color = ink,
                topLeft = Offset(w * 0.18f, h * 0.52f),
                size = Size(w * 0.11f, h * 0.15f),
                cornerRadius = CornerRadius(w * 0.02f, w * 0.02f)
            )
            drawLine(ink, Offset(w * 0.2f, h * 0.67f), Offset(w * 0.16f, h * 0.84f), w * 0.012f, StrokeCap.Round)
            drawLine(ink, Offset(w * 0.28f, h * 0.67f), Offset(w * 0.32f, h * 0.84f), w * 0.012f, StrokeCap.Round)

            // A dark frame, then a white panel inset inside it. The frame spans x 0.29w to 0.62w
            // and y 0.35h to 0.52h; the panel spans 0.302w to 0.608w and 0.362h to 0.499h. That
            // leaves a 0.012 margin on the left, right and top and 0.021h at the bottom.
            drawRoundRect(
                color = ink,
                topLeft = Offset(w * 0.29f, h * 0.35f),
                size = Size(w * 0.33f, h * 0.17f),
                cornerRadius = CornerRadius(w * 0.025f, w * 0.025f)
            )
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(w * 0.302f, h * 0.362f),
                size = Size(w * 0.306f, h * 0.137f),
                cornerRadius = CornerRadius(w * 0.018f, w * 0.018f)
            )
            // The pink blocks must follow the white panel, or the panel would hide them; all four
            // fit inside its bounds.
            drawRoundRect(
                color = softPink,
                topLeft = Offset(w * 0.322f, h * 0.388f),
                size = Size(w * 0.1f, h * 0.042f),
                cornerRadius = CornerRadius(w * 0.012f, w * 0.012f)
            )
            drawRoundRect(
                color = pink,
                topLeft = Offset(w * 0.435f, h * 0.388f),
                size = Size(w * 0.135f, h * 0.072f),
                cornerRadius = CornerRadius(w * 0.012f, w * 0.012f)
            )
            drawRoundRect(
                color = Color(0xFFFFEEF3),
                topLeft = Offset(w * 0.322f, h * 0.442f),
                size = Size(w * 0.08f, h * 0.03f),
                cornerRadius = CornerRadius(w * 0.01f, w * 0.01f)
            )
            drawRoundRect(
                color = Color(0xFFFFEEF3),
                topLeft = Offset(w * 0.412f, h * 0.442f),
                size = Size(w * 0.158f, h * 0.03f),
                cornerRadius = CornerRadius(w * 0.01f, w * 0.01f)
            )
            // A short dark strip starting at 0.52h, the frame's bottom edge, with a line down to
            // 0.56h that stops just above the bar at 0.58h.
            drawRoundRect(
                color = ink,
                topLeft = Offset(w * 0.43f, h * 0.52f),
                size = Size(w * 0.08f, h * 0.022f),
                cornerRadius = CornerRadius(w * 0.01f, w * 0.01f)
            )
            drawLine(ink, Offset(w * 0.47f, h * 0.52f), Offset(w * 0.47f, h * 0.56f), w * 0.01f, StrokeCap.Round)

            // Order matters here: the peach circle (centre 0.19w, radius 0.044w, reaching 0.234w)
            // is mostly covered by the second navy circle (centre 0.16w, radius 0.05w, reaching
            // 0.21w). Only a crescent of peach stays visible, at its right edge.
            drawCircle(navy, radius = w * 0.055f, center = Offset(w * 0.16f, h * 0.38f))
            drawCircle(peach, radius = w * 0.044f, center = Offset(w * 0.19f, h * 0.405f))
            drawCircle(navy, radius = w * 0.05f, center = Offset(w * 0.16f, h * 0.39f))
            // Painted after the circles, so this blue block covers their lower part from 0.44h
            // down.
            drawRoundRect(
                color = blue,
                topLeft = Offset(w * 0.13f, h * 0.44f),
                size = Size(w * 0.18f, h * 0.16f),
                cornerRadius = CornerRadius(w * 0.04f, w * 0.04f)
            )
            drawRoundRect(
                color = peach,
                topLeft = Offset(w * 0.24f, h * 0.49f),
                size = Size(w * 0.14f, h * 0.026f),
                cornerRadius = CornerRadius(w * 0.013f, w * 0.013f)
            )
            // Peach and navy strokes are thick, from 0.02w to 0.032w, with round caps, so their
            // ends look rounded rather than square.
            drawLine(peach, Offset(w * 0.28f, h * 0.515f), Offset(w * 0.37f, h * 0.56f), w * 0.02f, StrokeCap.Round)
            drawLine(navy, Offset(w * 0.18f, h * 0.6f), Offset(w * 0.22f, h * 0.81f), w * 0.032f, StrokeCap.Round)
            drawLine(navy, Offset(w * 0.25f, h * 0.6f), Offset(w * 0.3f, h * 0.79f), w * 0.032f, StrokeCap.Round)
            drawLine(blue, Offset(w * 0.18f, h * 0.8f), Offset(w * 0.26f, h * 0.8f), w * 0.018f, StrokeCap.Round)
            drawLine(blue, Offset(w * 0.25f, h * 0.78f), Offset(w * 0.32f, h * 0.78f), w * 0.018f, StrokeCap.Round)

            // Drawn after the dark bar at 0.58h, so these two blocks cover its middle where they
            // overlap it, between 0.56h and 0.605h or 0.66h.
            drawRoundRect(
                color = softPink,
                topLeft = Offset(w * 0.34f, h * 0.56f),
                size = Size(w * 0.12f, h * 0.045f),
                cornerRadius = CornerRadius(w * 0.012f, w * 0.012f)
            )
            drawRoundRect(
                color = Color(0xFFE8EDFF),
                topLeft = Offset(w * 0.56f, h * 0.56f),
                size = Size(w * 0.09f, h * 0.1f),
                cornerRadius = CornerRadius(w * 0.018f, w * 0.018f)
            )
            drawRoundRect(
                color = blue,
                topLeft = Offset(w * 0.575f, h * 0.58f),
                size = Size(w * 0.05f, h * 0.07f),
                cornerRadius = CornerRadius(w * 0.01f, w * 0.01f)
            )

            // These dark verticals come after the blocks, so they stay visible over the bar and
            // the light block they cross.
            drawLine(ink, Offset(w * 0.47f, h * 0.58f), Offset(w * 0.47f, h * 0.64f), w * 0.012f, StrokeCap.Round)
            drawLine(ink, Offset(w * 0.55f, h * 0.58f), Offset(w * 0.55f, h * 0.64f), w * 0.012f, StrokeCap.Round)
            // Three thin pink ticks at the right side, painted last so they sit on top.
            drawLine(pink, Offset(w * 0.79f, h * 0.64f), Offset(w * 0.79f, h * 0.69f), w * 0.008f, StrokeCap.Round)
            drawLine(pink, Offset(w * 0.76f, h * 0.7f), Offset(w * 0.76f, h * 0.75f), w * 0.008f, StrokeCap.Round)
            drawLine(pink, Offset(w * 0.82f, h * 0.7f), Offset(w * 0.82f, h * 0.75f), w * 0.008f, StrokeCap.Round)
        }

        // Positioned in dp rather than as a fraction of the canvas, so it does not scale with the
        // drawing. With CenterEnd, the 84dp top padding makes the text's box taller and centres
        // it, so the glyphs land about 42dp below the vertical centre, 10dp from the right edge.
        Text(
            text = "Aa",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(top = 84.dp, end = 10.dp),
            color = Color(0xFF151B3A),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A white card with a heading, a message and one right-aligned button; it has no close action, so
 * the button is the only control.
 */
@Composable
private fun ForceUpdateDialog(modifier: Modifier = Modifier) {
    // Read during composition and captured by the click lambda, so startActivity runs on the
    // context that was current when the dialog was composed.
    val context = LocalContext.current

    // Cannot be dismissed by back press or outside taps.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The card fills the dialog window's width, less 12dp on each side; its content sits in a
        // column that spaces each item 14dp apart.
        Card(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 22.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "小林美化助手",
                    color = Color(0xFF11152F),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = "此应用专为旧版 Android 打造，因此可能无法正常运行。请尝试检查更新或与开发者联系。",
                    color = Color(0xFF4B5475),
                    lineHeight = 24.sp,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Each tap builds a fresh ACTION_VIEW intent for UPDATE_URL and hands it to
                // whichever app the system resolves for that Uri.
                Button(
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UPDATE_URL)).apply {
                            // With this flag, the viewer is started as a new task rather than
                            // being stacked inside this activity's task.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    },
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEFF3FF),
                        contentColor = Color(0xFF2C5BB7)
                    ),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                ) {
                    Text(text = "去更新", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The dialog is composed unconditionally, so this preview renders it too; the theme wrapper
 * matches the one onCreate applies.
 */
@Preview
@Composable
private fun AppScreenPreview() {
    GarraTixMeiHuaZhuShouTheme {
        AppScreen()
    }
}
