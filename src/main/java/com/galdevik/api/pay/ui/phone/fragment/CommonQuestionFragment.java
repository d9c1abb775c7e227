/*
 * Shows a list of question panels that expand and collapse when tapped. onCreateView finds eight
 * panels, hides all but the first two and fills those two with hardcoded titles and answers. A tap
 * passes the panel's current flag to setQuestionExpanded, which reads it as the state before the
 * tap, and then flips the flag.
 */
package com.galdevik.api.pay.ui.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevik.api.R;
import com.galdevik.api.pay.ui.common.fragment.TabBaseFragment;

public class CommonQuestionFragment extends TabBaseFragment implements OnClickListener {

	/**
	 * Eight panels come from the layout; only question1 and question2 get text and this fragment
	 * as click listener.
	 */
	private View question1;
	private View question2;
	private View question3;
	private View question4;
	private View question5;
	private View question6;
	private View question7;
	private View question8;

	/**
	 * The flags start false, matching the collapsed layout, so the first tap on a panel expands
	 * it.
	 */
	private boolean expanded1;
	private boolean expanded2;
	private boolean expanded3;
	private boolean expanded4;

	/**
	 * Collapsed panel height in pixels, read from a dimension resource and truncated from float by
	 * the cast.
	 */
	private int questionHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.customer_service_common_question_fragment, container,
				false);

		question1 = rootView.findViewById(R.id.common_question_q1);
		question2 = rootView.findViewById(R.id.common_question_q2);
		question3 = rootView.findViewById(R.id.common_question_q3);
		question4 = rootView.findViewById(R.id.common_question_q4);
		question5 = rootView.findViewById(R.id.common_question_q5);
		question6 = rootView.findViewById(R.id.common_question_q6);
		question7 = rootView.findViewById(R.id.common_question_q7);
		question8 = rootView.findViewById(R.id.common_question_q8);

		question3.setVisibility(View.GONE);
		question4.setVisibility(View.GONE);
		question5.setVisibility(View.GONE);
		question6.setVisibility(View.GONE);
		question7.setVisibility(View.GONE);
		question8.setVisibility(View.GONE);

		String alipayTitle = "支付宝与360支付保镖冲突";
		String phoneTitle = "客服电话";
		String phoneAnswer = "支付过程中如有任何疑问，请致电：400-000-0000，将由专人为你解答";
		String alipayAnswer = "注意：个别版本的360手机卫士的支付保镖功能会导致支付宝支付失败，具体表现为游戏被360强行关闭，为避免损失，使用支付宝支付时请关闭360的支付保镖";
		bindQuestion(question1, phoneTitle, phoneAnswer);
		bindQuestion(question2, alipayTitle, alipayAnswer);

		// Read after the views are built but before any tap can reach setQuestionExpanded, which
		// needs it.
		questionHeight = (int) (getActivity().getResources().getDimension(R.dimen.common_question_fragment_question_h));

		return rootView;
	}

	/**
	 * Wires one panel: it becomes clickable through this fragment and its question and answer text
	 * views get the given strings.
	 */
	private void bindQuestion(View question, String title, String answer) {
		question.setOnClickListener(this);
		TextView tvQuestion = (TextView) question
				.findViewById(R.id.common_question_fragment_tv_question);
		TextView tvAnswer = (TextView) question
				.findViewById(R.id.common_question_fragment_tv_answer);

		tvQuestion.setText(title);
		tvAnswer.setText(answer);
	}

	/**
	 * The flag is the panel's state before the tap: true shrinks it to questionHeight with the
	 * normal background, false lets it wrap its content with the selected background. The cast
	 * requires the panel's parent to be a LinearLayout.
	 */
	private void setQuestionExpanded(View question, boolean expanded) {
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) question
				.getLayoutParams();

		if (expanded) {// 已展开，需要收缩
			lllp.height = questionHeight;
			question.setBackgroundResource(R.drawable.common_question_bg_nor);
		} else {// 已收缩，需要展开
			lllp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			question.setBackgroundResource(R.drawable.common_question_bg_select);
		}

		question.setLayoutParams(lllp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Example: the first tap on q1 passes false, so the panel wraps its answer, and expanded1
		// becomes true so the next tap collapses it.
		if (id == R.id.common_question_q1) {// 点击了q1
			setQuestionExpanded(question1, expanded1);
			expanded1 = !expanded1;
		} else if (id == R.id.common_question_q2) {
			setQuestionExpanded(question2, expanded2);
			expanded2 = !expanded2;
		} else if (id == R.id.common_question_q3) {
			setQuestionExpanded(question3, expanded3);
			expanded3 = !expanded3;
		} else if (id == R.id.common_question_q4) {
			expanded4 = !expanded4;
			setQuestionExpanded(question4, expanded4);
		}
	}


}
