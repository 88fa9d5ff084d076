/*
 * Counts walking steps from accelerometer events by turning each reading into a magnitude and
 * finding peaks and valleys in that series. A peak is accepted as a step when at least 250 ms have
 * passed since the last accepted one and the peak-to-valley swing reaches stepFactor. Swings of at
 * least threshold also feed a four-sample sliding window, whose average is mapped to a new
 * stepFactor, so the required swing follows how hard the user moves. Accepted steps go through
 * countStep, which holds back the first five in a run, reports six at once, then reports one per
 * step.
 */
package app.ad

import android.hardware.SensorEvent
import android.os.SystemClock
import app.sensor.SensorListenerBase
import kotlin.math.sqrt

class StepDetector : SensorListenerBase(1, 1) {
    private val accelValues = FloatArray(3)

    private var magnitude: Float = 0F

    /*
     * 上一点的magnitude值，为0时表示尚未初始化
     */
    private var lastMagnitude: Float = 0F

    //检测到波峰时记录的上一步时间
    private var lastPeakTime: Long = 0L

    //当前的时间
    private var nowTime: Long = 0L

    //当前的梯度值
    private var stepFactor = 2f

    //上一步的时间
    private var lastStepTime: Long = 0L

    //上一次计步的时间
    private var lastTapMillis: Long = 0L

    //连续步数
    private var stepCount = 0

    //峰值
    private var peakValue = 0F

    //谷值
    private var valleyValue = 0F

    //波动阈值
    private val threshold = 1.3F

    //最小步间隔
    private val minIntervalMs = 250

    //是否处于上升
    private var aboveThreshold = false

    //上一点是否处于上升
    private var wasAbove = false

    //连续上升点数
    private var risingCount = 0 //连续上升点数
    private var lastRisingCount = 0 //上一次的连续上升点数

    //平滑梯度的样本数量
    private val sampleWindow = 4

    //已采样数量
    private var sampleCount = 0

    //用于平滑梯度的历史值数组
    private val sampleBuffer = FloatArray(sampleWindow)


    override fun onSensorChanged(event: SensorEvent) {
        System.arraycopy(event.values, 0, accelValues, 0, 3)
        // 根据三个方向的加速度值算出当前手机的加速度大小
        magnitude = sqrt(
            (accelValues[0] * accelValues[0] + accelValues[1] * accelValues[1] + accelValues[2] * accelValues[2])
                .toDouble()
        )
            .toFloat()
        onMagnitude(magnitude)
    }

    private fun onMagnitude(magnitude: Float) {
        // A magnitude of exactly 0 is treated as no previous sample, so the first reading only
        // seeds lastMagnitude.
        if (lastMagnitude == 0f) {
            lastMagnitude = magnitude
        } else if (updatePeakState(magnitude = magnitude, lastMagnitude = lastMagnitude)) {
            //波峰到波谷的差值取决于动作幅度 波峰与波谷时间差取决于动作频率
            // 1️⃣ 波峰检测
            lastPeakTime = lastStepTime
            nowTime = SystemClock.elapsedRealtime()

            if (nowTime - lastPeakTime >= minIntervalMs && peakValue - valleyValue >= stepFactor) {
                lastStepTime = nowTime
                countStep()
            }

            // 2️⃣ 峰值 - 谷值平滑梯度处理
            if (nowTime - lastPeakTime >= minIntervalMs && peakValue - valleyValue >= threshold) {
                lastStepTime = nowTime
                val diff = peakValue - valleyValue
                val smoothed = smoothFactor(diff) // 平滑处理
                stepFactor = smoothed
            }
        }
        lastMagnitude = magnitude
    }

    private fun updatePeakState(
        magnitude: Float,
        lastMagnitude: Float
    ): Boolean {
        var peakDetected = false
        wasAbove = aboveThreshold

        // Equal readings count as rising, so a flat stretch extends the rise.
        if (magnitude >= lastMagnitude) {
            aboveThreshold = true
            risingCount++
        } else {
            lastRisingCount = risingCount
            risingCount = 0
            aboveThreshold = false
        }

        // A peak is the sample before the first fall, accepted if the rise lasted at least two
        // samples or that sample reached 20; a valley is the sample before the first rise.
        if (!aboveThreshold && wasAbove && (lastRisingCount >= 2 || lastMagnitude >= 20)) {
            peakDetected = true
            peakValue = lastMagnitude
        } else if (!wasAbove && aboveThreshold) {
            valleyValue = lastMagnitude
        }

        return peakDetected
    }

    private fun countStep() {
        val previousTapMillis = lastTapMillis
        lastTapMillis = System.currentTimeMillis()

        // previousTapMillis starts at 0, so the first call always resets the run to 1.
        val sinceLastStep = lastTapMillis - previousTapMillis
        // E.g. with steps under 3 s apart, stepCount goes 1, 2, 3, 4, 5; the sixth step reports 6
        // at once, and later steps report 1 each. A gap over 3 s restarts at 1, and steps not yet
        // reported are dropped.
        if (sinceLastStep <= 3000) {  //判断步时间
            if (stepCount < 5) { //步先加一
                stepCount++
            } else if (stepCount == 5) {
                stepCount += 1
                addSteps(stepCount)
            } else {  //上报一步
                addSteps(1)

            }

        } else {  //重新计数
            stepCount = 1
        }

    }

    /**
     * 标准梯度区间映射
     */
    private fun factorFor(avg: Float): Float {
        return when {
            // Bands are checked from the highest down, e.g. an average of 5.5 maps to 2.3 and 2.9
            // maps to 1.3.
            avg >= 8f -> 4.3f
            avg >= 7f && avg < 8f -> 3.3f
            avg >= 4f && avg < 7f -> 2.3f
            avg >= 3f && avg < 4f -> 2.0f
            else -> 1.3f
        }
    }

    /**
     * 平滑梯度算法
     */
    private fun smoothFactor(newFactor: Float): Float {
        // The first four swings only fill the buffer and return stepFactor unchanged.
        return if (sampleCount < sampleWindow) {
            sampleBuffer[sampleCount] = newFactor
            sampleCount++
            stepFactor // 未达到采样窗口，仍使用当前值
        } else {
            // 满 4 次，滑动窗口，以实时为准平滑处理
            val avg = sampleBuffer.sum() / sampleWindow
            val smoothed = factorFor(avg)
            // 用滑动窗口替换旧样本
            for (i in 1 until sampleWindow) {
                sampleBuffer[i - 1] = sampleBuffer[i]
            }
            sampleBuffer[sampleWindow - 1] = newFactor
            smoothed
        }
    }

    companion object {

    }
}
