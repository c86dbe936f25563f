/*
 * Draws an animated radar-style scanning widget: a background, a border and a second ring bitmap
 * stacked at the view's centre, a rotating running-circle bitmap, an optional expanding and fading
 * ring, a face image, and two eyes that slide from side to side. Images and animation settings
 * come from styled XML attributes, with drawable defaults, and setters can replace them. startScan
 * starts a background thread that calls postInvalidate about every 20 ms. Each onDraw advances the
 * shared degree counter by sweepDegree, and both the ring radius and the eye position come from
 * how far degree has moved through a cycle of circleExpandReverseSpeed frames. showReslutIcon
 * swaps the face for a result icon, stops the thread and switches off the three animated layers;
 * detaching from the window also stops the thread.
 */
package com.lorsalix.root.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalix.root.R;
import com.altevia.phone.util.MLog;

public class RootActionView extends View {
	private Paint		foundPointPaint;			//小圆点的画笔对象
	private boolean		ifShowRunningCircle = true;	//是否显示拉长的圆，这个要单独指定，有时候不显示拉长的圆，但表情还要动的
	private boolean		ifShowRunningThings = true;	//是否让表情里的眼睛动，同时让扫描线程持续重画
	private boolean		ifShowWater;			//是否显示水波纹
	private int			width;
	private int			height;
	private float		leftEyeLeft;			//左眼绘制的起始x
	private float		rightEyeLeft;			//右眼绘制的起始x
	
	//这个扫面线程对象，在Thread和postInvalidate()的帮助下每隔若干时间重画一次view，控制一些动画
	private Thread radarSweepThread;
	
	//开始的颜色和结束的颜色，用于水波纹画笔的渐变
	private int startColorID;
	private int endColorID;
	private int circleExpandReverseSpeed; // 外圈扩散一轮所需的帧数
	private int sweepRadiusMargin;
	
	/**
	 * Added to degree on every onDraw, so it sets both the rotation step of the running circle in
	 * degrees per frame and the speed of the cycle.
	 */
	private int sweepDegree;
	
	private Bitmap radar_back_src;
	private Bitmap radar_border_src;
	private Bitmap radar_top_src;
	private Bitmap radar_eye;		//表情里的睁得很大的眼睛，在动的时候使用。
	private Bitmap radarSecondCircle; //第二个圆
	private Bitmap radarCircleRunning; //运行的圆
	
	private float eyeBorderWidth;
	private float eyeWidth;
	
	private Paint sweepPaint;	//水波纹的画笔对象
	private Paint circlePaint;	//带颜色的圈的画笔对象
	private Paint linePaint;
	private Paint circleRunningPaint; //运行的圆的画笔
	private SweepGradient sweepGradient;
	/**
	 * Grows without bound; onDraw only uses it as a rotation angle and through degree %
	 * circleExpandReverseSpeed, so its absolute size does not matter.
	 */
	private int degree; //每帧按sweeepDegree累加
	
	private float cx,cy;
	/**
	 * Either 1 or -1: 1 moves the eyes rightward through a cycle and -1 moves them leftward.
	 */
	private int direct=1;
	public RootActionView(Context context) {
		this(context, null);
	}

	public RootActionView(Context context, AttributeSet attrs) {
		super(context, attrs);		//在布局的xml文件中使用的构造函数
		//自定义属性
		TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.image_radar_view);
		startColorID = typeArray.getColor(R.styleable.image_radar_view_radar_start_color,getResources().getColor(R.color.sweep_start_color));
		endColorID = typeArray.getColor(R.styleable.image_radar_view_radar_end_color,getResources().getColor(R.color.sweep_end_color));
		sweepDegree = typeArray.getInt(R.styleable.image_radar_view_radar_sweep_degree, 1);
		sweepRadiusMargin = typeArray.getInt(R.styleable.image_radar_view_radar_sweep_radius_margin, 15);
		// Must not be zero, because onDraw takes degree modulo this value and integer modulo by
		// zero throws.
		circleExpandReverseSpeed = typeArray.getInt(R.styleable.image_radar_view_radar_circle_expand_speed, 25);
		
		//属性里没有指定图片时，使用默认的资源
		Drawable back = typeArray.getDrawable(R.styleable.image_radar_view_radar_back_src);
		if(back==null){
			back = getResources().getDrawable(R.drawable.check_root_second_big_back);
		}
		// The cast requires every supplied or default drawable to be a BitmapDrawable; any other
		// drawable type throws ClassCastException here.
		radar_back_src = ((BitmapDrawable)back).getBitmap();
		
		Drawable border = typeArray.getDrawable(R.styleable.image_radar_view_radar_border_src);
		if(border==null){
			border = getResources().getDrawable(R.drawable.check_root_small_back);
		}
		radar_border_src = ((BitmapDrawable)border).getBitmap();
		
		Drawable top = typeArray.getDrawable(R.styleable.image_radar_view_radar_top_src);
		if(top==null){
			top = getResources().getDrawable(R.drawable.root_pet_no_eye);
		}
		radar_top_src = ((BitmapDrawable)top).getBitmap();
		
		//初始化表情的眼睛
		radar_eye = ((BitmapDrawable)getResources().getDrawable(R.drawable.root_pet_eye)).getBitmap();

		// All attributes have been read above, so the array can be returned to the system.
		typeArray.recycle();
		
		radarSecondCircle=((BitmapDrawable)getResources().getDrawable(R.drawable.check_root_second_big_back)).getBitmap();
		radarCircleRunning=((BitmapDrawable)getResources().getDrawable(R.drawable.root_circle_running)).getBitmap();
		//眼睛活动区域的宽度是眼睛宽度的1.5倍
		eyeBorderWidth = radar_eye.getWidth()*1.5f;
		// With eyeBorderWidth at 1.5 times this, the eyes travel half an eye width; for example, a
		// 20 px eye moves 10 px each cycle.
		eyeWidth=radar_eye.getWidth();
		
		//初始化画笔
		initPaint();

	}

	public void setCircleExpandReverseSpeed(int circleExpandReverseSpeed){
		
		this.circleExpandReverseSpeed =circleExpandReverseSpeed;
	}
	public void setSweepRadiusMargin(int sweepRadiusMargin){
		this.sweepRadiusMargin =sweepRadiusMargin;
	}
	public void setSweeepDegree(int degree){
		this.sweepDegree = degree;
	}
	/**
	 * 设置背景图片
	 * @param back
	 */
	public void setBackground(Bitmap back){
		this.radar_back_src = back;
	}
	
	/**
	 * 设置中间的表情图片
	 * @param top
	 */
	public void setTopIcon(Bitmap top){
		this.radar_top_src = top;
	}
	
	public void setRadarBorder(Bitmap radar_border){
		this.radar_border_src = radar_border;
	}
	
	public void setSweepGradientColor(int startColorID,int endColorID){
		this.startColorID = startColorID;
		this.endColorID = endColorID;
		// The shader keeps the colours it was built with, so a new gradient must be built;
		// changing the fields alone would not change what is drawn.
		sweepGradient = new SweepGradient(0, 0, startColorID, endColorID);
		sweepPaint.setShader(sweepGradient);
	}
	
	private void initPaint(){
		//这是带颜色的圈		
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setARGB(255, 255, 255, 90);
		circlePaint.setStrokeWidth( 3f );
		
		//只画描边
		circlePaint.setStyle(Paint.Style.STROKE);
		//使paint有圆润edge效果。
		circlePaint.setAntiAlias( true );
		
		//初始化拉长的圆的画笔对象
		circleRunningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//圆边角变平滑的
		circleRunningPaint.setAntiAlias( true );
		
		//初始化线条的画笔对象
		linePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		linePaint.setStrokeCap(Paint.Cap.ROUND); 
		linePaint.setARGB(255,50,57,74);
		linePaint.setStrokeWidth( 2 );
		
		//初始化水波纹的画笔
		sweepPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		sweepPaint.setStrokeCap( Paint.Cap.ROUND);
		sweepPaint.setStrokeWidth( 4 );
		//渐变效果，色彩渐变	
		sweepGradient = new SweepGradient(0, 0, startColorID, endColorID);
		
		sweepPaint.setShader(sweepGradient);
		sweepPaint.setAntiAlias( true );
		
		//初始化小圆点的画笔对象
		foundPointPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		foundPointPaint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Size and centre are recomputed on every frame, so the layout follows any later
		// re-measure.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		//init some 变量
		cx=width/2;
		cy=height/2;
		leftEyeLeft=cx-radar_top_src.getWidth()/4f;
		rightEyeLeft=cx+radar_top_src.getWidth()/13f;
		
		canvas.save();
		
		//sweep用的，每次递增
		degree += sweepDegree;
	
		//画背景和边框
		canvas.drawBitmap(radar_back_src, cx-radar_back_src.getWidth()/2, cy-radar_back_src.getHeight()/2, null);
		canvas.drawBitmap(radar_border_src, cx-radar_border_src.getWidth()/2, cy-radar_border_src.getHeight()/2, null);
		canvas.drawBitmap(radarSecondCircle, cx-radarSecondCircle.getWidth()/2, cy-radarSecondCircle.getHeight()/2, null);
	
		//当前一轮的进度，范围是0-1
		float percent=(float)(degree % circleExpandReverseSpeed) / circleExpandReverseSpeed;
		if(ifShowRunningCircle){
			// Rotates by the running total, so with the default sweepDegree of 1 and frames every
			// 20 ms the circle turns about 50 degrees per second.
			canvas.rotate(270+degree,cx,cy);
			canvas.drawBitmap(radarCircleRunning, cx-radarCircleRunning.getWidth()/2, cy-radarCircleRunning.getHeight()/2, circleRunningPaint);
			canvas.restore();
		}
		
		// The ring grows from minLength to maxLength as percent rises and fades from alpha 255
		// toward 0. For example, a 300 px back and a 400 px border with margin 15 give a range of
		// 135 to 185; at percent 0.2 the radius is 145 and the alpha is 204.
		if(ifShowWater){
			//画水波纹，越往外越透明
			sweepPaint.setAlpha((int)(255f-percent*255f));
			
			
			//水波纹的范围的变化。最小值是back的图片宽度的一半减去15像素，这个15是硬编码
			int minLength=radar_back_src.getWidth()/2-15;
			//最大值比边框的半径小sweepRadiusMargin像素，这是为了不让水波纹超出圆的范围
			int maxLength=radar_border_src.getWidth()/2-sweepRadiusMargin;
			
			//当前的percent越大，范围越接近maxLength
			canvas.drawCircle(cx,cy, minLength+(maxLength-minLength)*percent, sweepPaint);
		}
		canvas.drawBitmap(radar_top_src, cx-radar_top_src.getWidth()/2, cx-radar_top_src.getHeight()/2, null);
		
		// When this flag is off, the face is drawn without eyes, because the eye bitmaps are drawn
		// only inside this block.
		if(ifShowRunningThings){
			//画表情里的两个动来动去的球
			circlePaint.setAlpha(100);
			circlePaint.setStrokeWidth(2f );
			
			//每次跑完之后让方向改变一下
			if(percent==0){
				//表示走完了一轮，下次改变方向
				direct=direct*-1;
			}
			
			//方向为正时从起始位置向右移动，为负时从最右边向左移动
			float eyeLeftleft=leftEyeLeft+(eyeBorderWidth-eyeWidth)*((direct*-1+1)/2)+(eyeBorderWidth-eyeWidth)*percent*direct;
			float eyeRightleft=rightEyeLeft+(eyeBorderWidth-eyeWidth)*((direct*-1+1)/2)+(eyeBorderWidth-eyeWidth)*percent*direct;
			
			//画两个表情里的眼睛
			canvas.drawBitmap(radar_eye,eyeLeftleft,cx-radar_top_src.getHeight()/6.5f,null);
			canvas.drawBitmap(radar_eye,eyeRightleft,cx-radar_top_src.getHeight()/6.5f,null);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		//宽高都取边框图片较长的那条边
		int finalSize;
		// The view is square, with its side set to the longer side of the border bitmap whatever
		// size the parent offers; the parent's sizes are only logged.
		if(radar_border_src.getWidth()>radar_border_src.getHeight()){
			finalSize = radar_border_src.getWidth();
		}else{
			finalSize =  radar_border_src.getHeight();
		}
		MLog.i( "height:"+heightSize+", width:"+widthSize );
		setMeasuredDimension(finalSize, finalSize);
	}

	private class RadarSweep implements Runnable{

		int running = 1;
		@Override
		public void run() {
			// Because && binds tighter than ||, the loop keeps running while ifShowRunningThings
			// is true even after an interrupt is seen. A pending interrupt then makes sleep throw
			// at once, and the catch leaves the loop.
			while(!Thread.currentThread().isInterrupted() && running == 1 || ifShowRunningThings) {
				try {
					//发线程消息
					postInvalidate();
					// postInvalidate can be called off the UI thread; the 20 ms pause gives
					// roughly 50 frames per second.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					running = 0;
					break;
				}
			}
		}
	}
	
	/**
	 * 开始扫描，圆环扩散
	 */
	public void startScan(){
		this.setVisibility(View.VISIBLE);
		
		//在onDraw方法中画出动画效果
		// A scan already running is stopped first, so only one thread redraws the view.
		stopSweepThread();
		// Each scan gets a fresh RadarSweep, whose running flag starts at 1.
		radarSweepThread = new Thread(new RadarSweep());
		radarSweepThread.start();
		
	}

	private void stopSweepThread(){
		if(radarSweepThread!=null)
			radarSweepThread.interrupt();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The sweep thread would keep the view busy after its screen closes.
		stopSweepThread();
		super.onDetachedFromWindow();
	}
	/**
	 * 最终的结果icon
	 */
	public void showReslutIcon(int iconDrawable){
		// After the swap, onDraw draws the new bitmap in the face's place, centred using the new
		// icon's own width and height.
		this.setVisibility(View.VISIBLE);
		
		//替换中间的表情
		radar_top_src = ((BitmapDrawable)getResources().getDrawable(iconDrawable)).getBitmap();
		
		//停止扫描线程
		stopSweepThread();
		
		//三个都不显示
		this.setIfShowWater(false);
		this.setIfShowRunningCircle(false);
		this.setIfShowRunningThings(false);
		
		// Called here instead of postInvalidate, so this method must run on the UI thread; it
		// draws one final still frame with the animations off.
		invalidate();
	}

	public boolean isIfShowRunningCircle() {
		return ifShowRunningCircle;
	}

	public void setIfShowRunningCircle(boolean ifShowRunningCircle) {
		this.ifShowRunningCircle = ifShowRunningCircle;
	}

	public boolean isIfShowRunningThings() {
		return ifShowRunningThings;
	}

	public void setIfShowRunningThings(boolean ifShowRunningThings) {
		this.ifShowRunningThings = ifShowRunningThings;
	}

	public boolean isIfShowWater() {
		return ifShowWater;
	}

	public void setIfShowWater(boolean ifShowWater) {
		this.ifShowWater = ifShowWater;
	}
}
