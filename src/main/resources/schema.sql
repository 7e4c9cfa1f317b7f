-- Schema of ecs.db, applied by DatabaseConnection.connect() when the tables are missing.

CREATE TABLE `consumers` (
	`pod-number` TEXT PRIMARY KEY,
	`name` TEXT NOT NULL,
	`start-date` TEXT,
	`start-time` TEXT,
	`end-date` TEXT,
	`end-time` TEXT,
	`priority` INTEGER NOT NULL DEFAULT 0,
	`percentage` INTEGER NOT NULL DEFAULT 0,
	`prorata` INTEGER NOT NULL DEFAULT 1,
	`rgb` TEXT
);

CREATE TABLE `producers` (
	`pod-number` TEXT PRIMARY KEY,
	`name` TEXT NOT NULL,
	`start-date` TEXT,
	`start-time` TEXT,
	`end-date` TEXT,
	`end-time` TEXT,
	`priority` INTEGER NOT NULL DEFAULT 0,
	`rgb` TEXT
);

CREATE TABLE `consumptionData` (
	`consumer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`profileValue` REAL,
	PRIMARY KEY (`consumer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `productionData` (
	`producer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`profileValue` REAL,
	PRIMARY KEY (`producer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `consumptionDataAfterSharing` (
	`consumer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`energyCommunity` REAL,
	`energyNetwork` REAL,
	PRIMARY KEY (`consumer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `productionDataAfterSharing` (
	`producer_pod-number` TEXT NOT NULL,
	`date` TEXT NOT NULL,
	`startTime` TEXT NOT NULL,
	`energyCommunity` REAL,
	`energyNetwork` REAL,
	PRIMARY KEY (`producer_pod-number`, `date`, `startTime`)
);

CREATE TABLE `colorsConsumers` (
	`id` INTEGER PRIMARY KEY,
	`rgb` TEXT NOT NULL,
	`used` INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE `colorsProducers` (
	`id` INTEGER PRIMARY KEY,
	`rgb` TEXT NOT NULL,
	`used` INTEGER NOT NULL DEFAULT 0
);

INSERT INTO `colorsConsumers` (`id`, `rgb`) VALUES
	(1, '230,25,75'),
	(2, '0,130,200'),
	(3, '145,30,180'),
	(4, '240,50,230'),
	(5, '128,0,0'),
	(6, '0,0,128'),
	(7, '70,153,144'),
	(8, '100,100,100'),
	(9, '200,80,120'),
	(10, '90,60,160'),
	(11, '40,90,140'),
	(12, '30,200,200'),
	(13, '220,90,60'),
	(14, '170,110,40'),
	(15, '128,128,0'),
	(16, '245,130,48'),
	(17, '210,150,0'),
	(18, '180,180,40'),
	(19, '60,180,75'),
	(20, '0,100,0');

INSERT INTO `colorsProducers` (`id`, `rgb`) VALUES
	(1, '34,139,34'),
	(2, '255,140,0'),
	(3, '218,165,32'),
	(4, '154,205,50'),
	(5, '46,139,87'),
	(6, '210,105,30'),
	(7, '184,134,11'),
	(8, '107,142,35'),
	(9, '85,107,47'),
	(10, '139,69,19'),
	(11, '255,99,71'),
	(12, '205,92,92'),
	(13, '0,128,128'),
	(14, '0,191,255'),
	(15, '0,206,209'),
	(16, '65,105,225'),
	(17, '106,90,205'),
	(18, '72,61,139'),
	(19, '147,112,219'),
	(20, '199,21,133');
