/*
 * Builds a vertical analytics panel from a ChatAnalyticsSummary, entirely in its constructor. The
 * view hides itself when notSummaryOnly is set, and shows one placeholder line when there is no
 * dashboard. Otherwise it adds a 30-day response trend: a legend, a line chart, the period's start
 * and end dates, and a collapsible per-day list. Score distribution and pass rate follow only when
 * scores are enabled, and approval status only when that summary is visible. Each label passes
 * through the translator via addText, while helper methods add section headers, rows of
 * proportional bars and single percent bars.
 */
package com.dw.communication;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.function.UnaryOperator;

public final class DashboardView extends LinearLayout {
    /**
     * The participants series, the pass-rate bar and the approval bars use this color; the
     * responses series and the score bars use UiStyles.accentColor.
     */
    public static final int ACCENT_COLOR = Color.rgb(24, 122, 111);
    /**
     * addText applies this to every string it shows; text given straight to createTextView must be
     * translated beforehand.
     */
    public final UnaryOperator<String> translator;

    public DashboardView(MainActivity context, ChatAnalyticsSummary summary, UnaryOperator<String> translator) {
        super(context);
        this.translator = translator;
        setOrientation(VERTICAL);
        setTag("space:dashboard");
        boolean notSummaryOnly = summary.notSummaryOnly;
        long scoredParticipants = summary.scoredParticipants;
        boolean scoresEnabled = summary.scoresEnabled;
        Double passRate = summary.passRate;
        // A hidden view returns before adding any children.
        if (notSummaryOnly) {
            setVisibility(GONE);
            return;
        }
        if (!summary.hasDashboard) {
            addText("Charts are not available yet.", 14, false);
            return;
        }
        addSectionHeader("Response trend");
        addText("Last 30 days | UTC | All attempts", 12, false);
        boolean dailyComplete = summary.dailyComplete;
        List<TimedSample> daily = summary.daily;
        // An incomplete or empty daily series shows one message and skips the legend, chart and
        // daily list.
        if (!dailyComplete || daily.isEmpty()) {
            addText("Response trend unavailable", 14, false);
        } else {
            // The largest response or participant count on any day. For example, days (5, 3) and
            // (2, 7) give 7; it is printed above the chart, with "0" printed below it.
            long maxValue = 0;
            for (TimedSample stat : daily) {
                // Here startMilliSeconds is read as the response count and milliSeconds as the participant
                // count; the daily-data lines below read them the same way.
                long responses = stat.startMilliSeconds;
                long participants = stat.milliSeconds;
                maxValue = Math.max(maxValue, Math.max(responses, participants));
            }
            LinearLayout legend = new LinearLayout(getContext());
            float fontScale = getResources().getConfiguration().fontScale;
            // Large font scales stack the legend entries vertically
            legend.setOrientation(fontScale > 1.3f ? VERTICAL : HORIZONTAL);
            TextView responseSeries = createTextView(translate("Responses") + "  " + translate("Solid"), 12, false);
            responseSeries.setTextColor(UiStyles.accentColor);
            TextView participantSeries = createTextView(translate("Participants") + "  " + translate("Dashed"), 12, false);
            participantSeries.setTextColor(ACCENT_COLOR);
            // Right padding on the first entry separates the two legend entries when they sit side
            // by side.
            responseSeries.setPadding(0, dp(4), dp(16), dp(4));
            participantSeries.setPadding(0, dp(4), 0, dp(4));
            legend.addView(responseSeries);
            legend.addView(participantSeries);
            addView(legend);
            addText(Long.toString(maxValue), 11, false);
            View chart = new DateLineChartView(getContext(), summary.daily, maxValue, summary.periodStart, summary.periodEnd);
            chart.setTag("space:chart:trend");
            // -1 is MATCH_PARENT: full width at a fixed 140dp height.
            addView(chart, new LayoutParams(-1, dp(140)));
            addText("0", 11, false);
            LinearLayout period = new LinearLayout(getContext());
            // LocalDate.parse accepts only ISO-8601 yyyy-MM-dd text and throws
            // DateTimeParseException otherwise; both dates are shown in the locale's short style.
            LocalDate start = LocalDate.parse(summary.periodStart);
            LocalDate end = LocalDate.parse(summary.periodEnd);
            TextView startText = createTextView(start.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)), 11, false);
            TextView endText = createTextView(end.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)), 11, false);
            endText.setGravity(Gravity.END);
            // Zero width with weight 1 on each side splits the row in half, with the start date on
            // the left and the end date right-aligned.
            LinearLayout.LayoutParams left = new LayoutParams(0, -2, 1f);
            period.addView(startText, left);
            LinearLayout.LayoutParams right = new LayoutParams(0, -2, 1f);
            period.addView(endText, right);
            addView(period);
            // A zero maximum still draws the chart, then adds this note below the dates.
            if (maxValue == 0) {
                addText("No response activity in this period.", 14, false);
            }
            // Starts hidden; the toggle added below flips it between GONE and VISIBLE on each tap.
            LinearLayout dailyData = new LinearLayout(getContext());
            dailyData.setOrientation(VERTICAL);
            dailyData.setVisibility(View.GONE);
            dailyData.setTag("space:daily-data");

            for (TimedSample stat : daily) {
                  StringBuilder message = new StringBuilder();

                  message.append(stat.label)
                      .append("\n")
                      .append(translate("Responses"))
                      .append(": ")
                      .append(stat.startMilliSeconds)
                      .append("  ")
                      .append(translate("Participants"))
                      .append(": ")
                      .append(stat.milliSeconds);

                  // The average uses the locale's number format with at most one decimal, so 83.27
                  // becomes "83.3%"; a null value reads "No scores yet". Day labels are not
                  // translated.
                  if (scoresEnabled) {
                      message.append("\n")
                          .append(translate("Average score"))
                          .append(": ");
                      String average;
                      if (stat.value == null) {
                          average = translate("No scores yet");
                      } else {
                          NumberFormat format = NumberFormat.getNumberInstance();
                          format.setMaximumFractionDigits(1);
                          average = format.format(stat.value.doubleValue()) + "%";
                      }
                      message.append(average);
                  }

                  TextView line = createTextView(message.toString(), 13, false);
                  line.setPadding(0, dp(8), 0, dp(8));
                  dailyData.addView(line, new LayoutParams(-1, -2));
            }

            View dailyDataToggle = UiStyles.createTextButton(getContext(), translate("Daily data"),
                R.drawable.ic_dw_document, UiStyles.accentColor, 48);
            dailyDataToggle.setTag("space:daily-data-toggle");

            dailyDataToggle.setOnClickListener(v -> {
                if (dailyData.getVisibility() == View.GONE) {
                    dailyData.setVisibility(View.VISIBLE);
                } else {
                    dailyData.setVisibility(View.GONE);
                }
            });

            addView(dailyDataToggle, new LayoutParams(-1, -2));
            addView(dailyData, new LayoutParams(-1, -2));
        }
        if (scoresEnabled) {
            addSectionHeader("Score distribution");
            addText("Best current score per participant", 12, false);
            if (summary.scoreBandsValid) {
                addScoreRows(summary.scoreBands, "No scored responses yet.", false);
            } else {
                addText("Score distribution unavailable", 14, false);
            }
            addSectionHeader("Pass rate");
            if (passRate == null) {
                // A null rate reads as "nothing scored yet" only when scoredParticipants is 0;
                // otherwise it is reported as unavailable.
                String empty = scoredParticipants == 0 ? "No scored participants yet." : "Pass rate unavailable";
                addText(empty, 14, false);
            } else {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(1);
                // For example, passRate 66.666 with passCount 2 and 3 participants shows "66.7%
                // (2 / 3)", and the bar gets the rate divided by 100, about 0.667.
                addText(format.format(passRate.doubleValue()) + "%  (" + summary.passCount + " / " + scoredParticipants + ")", 16, true);
                addPercentBar(ACCENT_COLOR, passRate / 100.0);
            }
        }
        if (summary.approvalSummaryVisible) {
            addSectionHeader("Approval status");
            if (summary.approvalStatusesValid) {
                addScoreRows(summary.approvalStatuses, "No approval activity yet.", true);
            } else {
                addText("Approval summary unavailable", 14, false);
            }
        }
    }

      /**
       * Adds a full-width bar 7dp tall with 4dp below it. Callers pass a fraction from 0 to 1,
       * either value / maximum or passRate / 100.
       */
      public final void addPercentBar(int color, double percent) {
          ProgressBarView bar = new ProgressBarView(getContext(), percent, color);
          LayoutParams params = new LayoutParams(-1, dp(7));
          params.bottomMargin = dp(4);
          addView(bar, params);
      }

      /**
       * Bars are scaled to the largest count, read from each row's timestamp: counts 4 and 2 give
       * bars of 1.0 and 0.5. With no rows, or all counts zero, the empty text is shown instead,
       * which also keeps the division below from using a zero maximum.
       */
      public final void addScoreRows(List<TimestampedText> rows, String empty, boolean approvalStatuses) {
          long maximum = 0L;
          for (TimestampedText row : rows) {
              maximum = Math.max(maximum, row.timestamp);
          }
          if (rows.isEmpty() || maximum == 0) {
              addText(empty, 14, false);
              return;
          }
          for (TimestampedText row : rows) {
              String label = row.text;
              long value = row.timestamp;
              if (approvalStatuses) {
                  // Status keys such as "in_review" become "In review"
                  String readableStatus = label.replace('_', ' ');
                  label = Character.toUpperCase(readableStatus.charAt(0)) + readableStatus.substring(1);
              }
              // Labels are translated after reformatting, and the count is appended untranslated.
              addText(translate(label) + ": " + value, 13, false).setPadding(0, dp(8), 0, dp(3));
              addPercentBar(approvalStatuses ? ACCENT_COLOR : UiStyles.accentColor, (double) value / (double) maximum);
          }
      }

      /**
       * Converts dp to pixels through UiStyles using this view's context.
       */
      public final int dp(int value) {
          return UiStyles.dp(getContext(), value);
      }

      public final void addSectionHeader(String text) {
          TextView view = addText(text, 14, true);
          view.setPadding(0, dp(18), 0, dp(8));
          if (Build.VERSION.SDK_INT >= 28) {
            androidx.emoji2.text.b_2.v(view);
          }
      }

      /**
       * Translates the text, adds it at full width and returns the view so callers can adjust its
       * padding.
       */
      public final TextView addText(String text, int sp, boolean bold) {
          TextView view = createTextView(translate(text), sp, bold);
          addView(view, new LayoutParams(-1, -2));
          return view;
      }

      /**
       * Bold text gets the main text color and a bold face; regular text gets the muted color.
       */
      public final TextView createTextView(String text, int sp, boolean bold) {
          TextView view = UiStyles.createLabel(getContext(), text, sp, bold ? UiStyles.textColor : UiStyles.mutedTextColor, bold ? Typeface.BOLD : Typeface.NORMAL);
          return view;
      }

      public final String translate(String text) {
        return translator.apply(text);
      }

  }
