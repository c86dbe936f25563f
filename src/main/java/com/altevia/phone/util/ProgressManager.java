package com.altevia.phone.util;

// 分步骤的进度管理，进度为整体进度（0-100）

public abstract class ProgressManager {
	private int totalStep = 0;			// 已开始的步骤数
	private int currentProgress = 0;	// 当前整体进度
	private StepCell currentStep = new StepCell("", 0);

	// 一个步骤：名字和开始时的整体进度
	public static class StepCell {
		private String name;
		private int startProgress;

		StepCell(String name, int startProgress) {
			this.name = name;
			this.startProgress = startProgress;
		}

		// 该步骤开始时的整体进度
		public int getCurrentStepProgress() {
			return startProgress;
		}
	}

	// 开始下一步，从目前已达到的进度开始；range是这一步占的进度，由调用者自己换算
	public synchronized void nextStep(String name, int range) {
		totalStep++;
		currentStep = new StepCell(name, currentProgress);
	}

	public synchronized StepCell getCurrentStepCell() {
		return currentStep;
	}

	// 记录整体进度并回调；没有速度和耗时的数据，传0和""
	public void set_progress(int progress, String msg) {
		int steps;
		String stepName;
		synchronized (this) {
			currentProgress = progress;
			steps = totalStep;
			stepName = currentStep.name;
		}
		callBack(steps, stepName, progress, 0, "");
	}

	public abstract void callBack(int totalStep, String currentStepName, int currentProgress, int speed,
			String downloadTime);

	public abstract void exitWithError(Object o);
}
